/*
 * Tests for the images program: each test launches it, finds its window titled "images", and
 * drives the panel's inputs on the Swing event queue. The tests then check the histogram, the
 * redrawn buffer and the statistics text. Each test gets a fresh window from demarre, and ferme
 * disposes of it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class imagesTest
{
JFrame jf;
images pan;
@Before
public void demarre() throws Exception {
	images.main(new String[0]);
	// Keeps the last displayable frame with that title; if none exists, jf stays null and the next
	// line throws.
	for (Frame f:Frame.getFrames()) if (f.isDisplayable() && "images".equals(f.getTitle())) jf=(JFrame)f;
	pan=(images)jf.getContentPane().getComponent(0);
	// the first paint of the plot has run before Ok is clicked
	attend(() -> pan.D.img!=null,300);
}
@After
public void ferme() throws Exception {
	EventQueue.invokeAndWait(jf::dispose);
}
/**
 * Dispatching the ActionEvent inside invokeAndWait runs the Ok handler on the event thread; the
 * wait then allows up to 3000 polls for output to appear.
 */
private String ok(String nsimul,String nimages) throws Exception {
	EventQueue.invokeAndWait(() -> {
		pan.C.tnsimul.setText(nsimul);
		pan.C.tnimages.setText(nimages);
		pan.C.ok.dispatchEvent(new ActionEvent(pan.C.ok,ActionEvent.ACTION_PERFORMED,"Ok"));
	});
	attend(() -> !pan.T.ta.getText().isEmpty(),3000);
	return pan.T.ta.getText();
}
// waits on the event queue, at most n times 10 ms, until fini holds
private void attend(BooleanSupplier fini,int n) throws Exception {
	for (int i=0;i<n && !fini.getAsBoolean();i++) {
		EventQueue.invokeAndWait(() -> {});
		Thread.sleep(10);
	}
	// This extra flush runs even after a timeout, so events queued by the last change are handled
	// before the caller reads state.
	EventQueue.invokeAndWait(() -> {});
}
private int total() {
	int n=0;
	// Every simulation adds one count to a bin, so the sum equals the number of simulations.
	for (int c:pan.D.histogramme) n+=c;
	return n;
}
@Test
public void start() {
	assertEquals(600,jf.getWidth());
	assertEquals(400,jf.getHeight());
	assertEquals("1000",pan.C.tnsimul.getText());
	assertEquals("6",pan.C.tnimages.getText());
	assertEquals("",pan.T.ta.getText());
}
@Test
public void simulate() throws Exception {
	ok("200","5");
	assertEquals(200,total());
	for (int i=0;i<4;i++) assertEquals(0,pan.D.histogramme[i]);
	// a resize makes a new buffer, where the histogram is drawn again: its highest bar is black
	int w=pan.D.w,i=0;
	EventQueue.invokeAndWait(() -> jf.setSize(700,450));
	attend(() -> pan.D.w!=w,300);
	while (pan.D.histogramme[i]<pan.D.hmax) i++;
	// Samples the pixel at column i*(w-50)/bsup+50, row h-41, for the first bin equal to hmax.
	assertEquals(Color.black.getRGB(),((BufferedImage)pan.D.img).getRGB(i*(pan.D.w-50)/pan.D.bsup+50,pan.D.h-41));
}
@Test
public void histogrammeGrows() throws Exception {
	// 30 images need about 120 draws, beyond the 50 bins the program starts with
	assertTrue(ok("100","30").contains("total = 100;"));
	assertTrue(pan.D.max>50);
	assertEquals(100,total());
}
@Test
public void statistics() throws Exception {
	String s=ok("200","5");
	assertTrue(s,s.contains("total = 200;"));
	int j=0,med=0;
	double x=0;
	for (int i=0;i<pan.D.max;i++) {
		j+=pan.D.histogramme[i];
		// With 200 simulations the median is the first bin whose running count reaches 100; bins
		// are counted from 1, hence i+1.
		if (j>=100 && med==0) med=i+1;
		x+=pan.D.histogramme[i]*(i+1);
	}
	assertTrue(s,s.contains("médiane = "+med+" ;"));
	assertTrue(s,s.contains("moyenne = "+x/200+";"));
}
@Test
public void inputCheck() throws Exception {
	// The invalid entries are replaced by 1000 and 1, and one image gives mean 1.0 and variance
	// 0.0.
	String s=ok("abc","-3");
	assertEquals("1000",pan.C.tnsimul.getText());
	assertEquals("1",pan.C.tnimages.getText());
	assertTrue(s,s.contains("total = 1000; moyenne = 1.0; variance = 0.0"));
	ok("1000","0");
	assertEquals("1",pan.C.tnimages.getText());
}
}
