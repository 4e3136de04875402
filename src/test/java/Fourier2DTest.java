/*
 * JUnit tests that drive Fourier2D in a real window: each test writes checkerboard pictures to
 * disk, starts the program through main, as an applet, or through the constructor, and then
 * presses its controls. After every button click the test joins the thread held in f.th, so the
 * pixel arrays it reads afterwards are complete. Results are compared with diff, channel by
 * channel. Fourier2D.appletMode and param0 are static, so each test sets them before it builds a
 * Fourier2D, and close disposes whatever window the field frame holds.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the program in a real window (run it under Xvfb). Surefire runs in target/run/test, so
 * the pictures written here to ../../img are the ones the program reads.
 */
@SuppressWarnings("removal")
public class Fourier2DTest {
	/**
	 * Set by show, or found among the open frames in the main test; close disposes it after each
	 * test.
	 */
	JFrame frame;

	@After
	public void close() {
		// Stays null in tests that never open a window, such as vectorHelpers.
		if ( frame!=null ) {
			frame.dispose();
		}
	}

	static final File IMG = new File("../../img");

	/** Writes dir/name: a colour checkerboard of 4x4 squares with a disc in the middle. */
	static BufferedImage picture(File dir, String name, int size, int seed) throws Exception {
		BufferedImage b = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for ( int y=0; y<size; y++ ) {
			for ( int x=0; x<size; x++ ) {
				// x*4/size gives the square index 0..3; with size 512, x=200, y=0 and seed 0 the
				// sum is 1+0+0, which is odd, so the colour is 0x2040a0; seed 1 swaps the two
				// colours.
				int c = (x*4/size + y*4/size + seed)%2==0 ? 0xe0c040 : 0x2040a0;
				int dx = x-size/2, dy = y-size/2;
				// The disc has radius size/4: for size 64 the bound is 64*64/16 = 256, so the
				// radius is 16.
				b.setRGB(x, y, dx*dx+dy*dy < size*size/16 ? 0x40e080 : c);
			}
		}
		// Creates folders such as page/img before the write, which needs its folder to exist.
		dir.mkdirs();
		ImageIO.write(b, "png", new File(dir, name));
		return b;
	}

	/** Starts the program as main does and waits for its first calculation. */
	Fourier2D start(int param0) throws Exception {
		Fourier2D.appletMode = 0;
		Fourier2D.param0 = param0;
		return show(new Fourier2D("Win"));
	}

	Fourier2D show(Fourier2D f) throws Exception {
		frame = new JFrame();
		frame.getContentPane().add(f);
		frame.setSize(600, 550);
		frame.setVisible(true);
		// Blocks until the calculation thread ends, so no test reads the pixel arrays mid-run.
		f.th.join();
		return f;
	}

	static void calc(Fourier2D f) throws Exception {
		// doClick runs on the test thread, and th is read only after it, so the join waits on
		// whichever thread th holds after the click.
		f.btnCalc.doClick();
		f.th.join();
	}

	/** Mean and largest difference over the three channels of the result's pixels. */
	static double[] diff(int[] a, int[] b) {
		double sum = 0, max = 0;
		for ( int i=0; i<a.length; i++ ) {
			// k = 0, 8 and 16 pick the blue, green and red bytes; the alpha byte is ignored.
			for ( int k=0; k<24; k+=8 ) {
				// For example, 0xff102030 against 0xff0f2032 gives differences 2, 0 and 1: a sum
				// of 3 and a max of 2.
				int d = Math.abs((a[i]>>k & 0xff) - (b[i]>>k & 0xff));
				sum += d;
				max = Math.max(max, d);
			}
		}
		// Both arrays must have the same length; an empty a gives a mean of 0/0, which is NaN.
		return new double[] { sum/a.length/3, max };
	}

	/** The colour 変換結果 shows at pixel (x,y) of a 64x64 spectrum. */
	static int shown(Fourier2D f, int x, int y) throws Exception {
		BufferedImage b = new BufferedImage(f.p21.getWidth(), f.p21.getHeight(), BufferedImage.TYPE_INT_RGB);
		int[] rgb = new int[1];
		// Painting happens on the event thread, and the one-element array carries the colour out
		// of the lambda.
		SwingUtilities.invokeAndWait(() -> {
			f.p21.paint(b.getGraphics());
			// (2x+1)*w/128 is the centre of cell x out of 64; with w=256 and x=32 that is 130,
			// offset by f.dx.
			rgb[0] = b.getRGB(f.dx + (2*x+1)*f.w/128, f.dy + (2*y+1)*f.h/128);
		});
		return rgb[0];
	}

	@Test
	public void mainShowsWindowAndFirstResultIsThePicture() throws Exception {
		picture(IMG, "sunflower.jpg", 512, 0);
		Fourier2D.main(new String[] { "1" });
		Fourier2D f = null;
		for ( Frame w : Frame.getFrames() ) {
			if ( w.isShowing() && ((JFrame)w).getContentPane().getComponent(0) instanceof Fourier2D ) {
				frame = (JFrame)w;
				f = (Fourier2D)frame.getContentPane().getComponent(0);
			}
		}
		f.th.join();
		assertSame(f.p4ft, f.rb4FFT.getParent());
		assertEquals(64, f.pgw);
		// A max of 0 means pxa matches pxM in every channel of every pixel.
		assertEquals(0.0, diff(f.pxa, f.pxM)[1], 0);
	}

	@Test
	public void appletTakesParamAndPictureFromItsPage() throws Exception {
		BufferedImage b = picture(new File("page/img"), "sunflower.jpg", 64, 1);
		URL page = new File("page").toURI().toURL();
		Fourier2D.appletMode = 1;
		Fourier2D.param0 = 0;
		Fourier2D f = new Fourier2D();
		f.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}
			public URL getDocumentBase() {
				return page;
			}
			public URL getCodeBase() {
				return page;
			}
			public String getParameter(String name) {
				// Only param0 is answered, with "1"; every other name gets null.
				return name.equals("param0") ? "1" : null;
			}
			public AppletContext getAppletContext() {
				return null;
			}
			public void appletResize(int width, int height) {
			}
		});
		// init must run before show adds the applet to a frame and joins its thread.
		f.init();
		show(f);
		assertSame(f.p4ft, f.rb4FFT.getParent());
		// getRGB includes the opaque alpha byte, so pxC must carry it too.
		assertArrayEquals(b.getRGB(0, 0, 64, 64, null, 0, 64), f.pxC);
		assertEquals(0.0, diff(f.pxa, f.pxM)[1], 0);
	}

	@Test
	public void dftFiltersAndBlocks() throws Exception {
		picture(IMG, "sunflower.jpg", 512, 0);
		Fourier2D f = start(0);
		f.cb4.setSelectedItem("16");
		calc(f);
		double low = diff(f.pxa, f.pxM)[0];
		assertTrue(low>0 && low<25);
		f.rb4fH.setSelected(true);
		calc(f);
		// Where the 5x5 neighbourhood of the picture is flat, the high-pass is far darker.
		double edge=0, flat=0;
		// The loops stop 2 short of each edge, so the 5x5 window stays inside the n-by-n array.
		int ne=0, nf=0, n=f.pgw;
		for ( int y=2; y<n-2; y++ ) {
			for ( int x=2; x<n-2; x++ ) {
				boolean isFlat = true;
				for ( int j=-2; j<=2; j++ ) {
					for ( int i=-2; i<=2; i++ ) {
						// A pixel is flat only if all 25 neighbours in pxM equal it.
						isFlat &= f.pxM[(y+j)*n+x+i]==f.pxM[y*n+x];
					}
				}
				if ( isFlat ) {
					// Only the blue byte is summed.
					flat += f.pxa[y*n+x] & 0xff;
					nf++;
				} else {
					edge += f.pxa[y*n+x] & 0xff;
					ne++;
				}
			}
		}
		assertTrue(edge/ne > 3*flat/nf);
		f.rb4fL.setSelected(true);
		f.rb4b1.setSelected(true);
		f.rb4c.setSelected(true);
		f.cb4.setSelectedItem("64");
		calc(f);
		assertEquals(0.0, diff(f.pxa, f.pxC)[1], 0);
	}

	@Test
	public void dctFilters() throws Exception {
		picture(IMG, "sunflower.jpg", 512, 0);
		Fourier2D f = start(0);
		f.rb4DCT.setSelected(true);
		calc(f);
		assertEquals(0.0, diff(f.pxa, f.pxM)[1], 0);
		f.cb4.setSelectedItem("16");
		calc(f);
		double low = diff(f.pxa, f.pxM)[0];
		assertTrue(low>0 && low<25);
		// In 8x8 blocks each coefficient is scaled by the block's size, so a block's mean is bright.
		f.rb4b1.setSelected(true);
		calc(f);
		// 0xffffffff is opaque white, the brightest value pxt can hold.
		assertEquals(0xffffffff, f.pxt[0]);
	}

	@Test
	public void fftFiltersMatchDft() throws Exception {
		picture(IMG, "sunflower.jpg", 512, 0);
		Fourier2D f = start(1);
		// Each bit of k picks one option: bit 0 picks rb4m or rb4c, bit 1 picks L or H, and bit 2
		// picks b0 or b1 with a cutoff of 16 or 4; for example, k=5 gives rb4c, rb4fL, rb4b1 and
		// "4".
		for ( int k=0; k<8; k++ ) {
			(k%2==0 ? f.rb4m : f.rb4c).setSelected(true);
			(k/2%2==0 ? f.rb4fL : f.rb4fH).setSelected(true);
			(k<4 ? f.rb4b0 : f.rb4b1).setSelected(true);
			f.cb4.setSelectedItem(k<4 ? "16" : "4");
			f.rb4DFT.setSelected(true);
			calc(f);
			int[] dft = f.pxa;
			f.rb4FFT.setSelected(true);
			calc(f);
			// Each channel may differ by 1 to allow for rounding between the two methods.
			assertTrue("case "+k, diff(f.pxa, dft)[1] <= 1);
		}
	}

	@Test
	public void pictureColourAndSizeChoices() throws Exception {
		picture(IMG, "sunflower.jpg", 512, 0);
		picture(IMG, "map_world1.jpg", 512, 1);
		Fourier2D f = start(0);
		f.rb4W.setSelected(true);
		f.rb4c.setSelected(true);
		f.rb4pxl2.setSelected(true);
		f.rb4b1.setSelected(true);
		calc(f);
		assertEquals(256, f.pgw);
		assertEquals(256, f.pgh);
		assertSame(f.imgC, f.img);
		// map_world1.jpg was written with seed 1, so at (0,0) the sum 0+0+1 is odd and the pixel
		// is 0x2040a0, read back with opaque alpha.
		assertEquals(0xff2040a0, f.pxb[0]);
	}

	@Test
	public void pictureOfChosenSizeIsTakenAsItIs() throws Exception {
		BufferedImage b = picture(IMG, "sunflower.jpg", 64, 0);
		Fourier2D f = start(0);
		assertArrayEquals(b.getRGB(0, 0, 64, 64, null, 0, 64), f.pxC);
		assertEquals(0.0, diff(f.pxa, f.pxM)[1], 0);
	}

	@Test
	public void centreViewSwapsQuadrants() throws Exception {
		picture(IMG, "sunflower.jpg", 512, 0);
		Fourier2D f = start(1);
		f.rb4s2.doClick();
		for ( JRadioButton rb : new JRadioButton[] { f.rb4DFT, f.rb4FFT } ) {
			rb.setSelected(true);
			calc(f);
			for ( int i=0; i<64*64; i++ ) {
				// i=0 maps to row 32, column 32, so pxt2 is pxt shifted by 32 in both axes,
				// wrapping around.
				assertEquals(f.pxt[i], f.pxt2[(i/64+32)%64*64 + (i+32)%64]);
			}
			assertNotEquals(f.pxt[0], f.pxt[32*64+32]);
			assertEquals(f.pxt[0], shown(f, 32, 32));
		}
		f.rb4s1.doClick();
		assertEquals(f.pxt[32*64+32], shown(f, 32, 32));
	}

	@Test
	public void stopEndsLongRun() throws Exception {
		picture(IMG, "sunflower.jpg", 512, 0);
		Fourier2D f = start(0);
		f.rb4pxl2.setSelected(true);
		f.btnCalc.doClick();
		// The wait lets the 256-pixel run get under way before Stop is pressed.
		Thread.sleep(500);
		assertFalse(f.btnCalc.isEnabled());
		f.btnStop.doClick();
		f.th.join(20000);
		assertFalse(f.th.isAlive());
		assertTrue(f.btnCalc.isEnabled());
	}

	@Test
	public void vectorHelpers() {
		Fourier2D f = new Fourier2D();
		double[] a = { 1, 2, 2 }, b = { 0, 0, 3 }, zero = { 0, 0, 0 };
		// Cross product: (2*3-2*0, 2*0-1*3, 1*0-2*0) = (6, -3, 0).
		assertArrayEquals(new double[] { 6, -3, 0 }, f.vepd(a, b), 0);
		assertEquals(6, f.vipd(a, b), 0);
		assertEquals(3, f.vlen(a), 0);
		// The difference is (1, 2, -1), whose length is sqrt(6).
		assertEquals(Math.sqrt(6), f.vlen(a, b), 1e-12);
		// vnrm returns the length and scales a in place to unit length.
		assertEquals(3, f.vnrm(a), 0);
		assertArrayEquals(new double[] { 1/3.0, 2/3.0, 2/3.0 }, a, 1e-12);
		// A zero vector returns 0 and is left unchanged.
		assertEquals(0, f.vnrm(zero), 0);
		assertArrayEquals(new double[] { 0, 0, 0 }, zero, 0);
	}

	@Test(timeout=20000)
	public void missingPictureShowsErrorAndEndsTheRun() throws Exception {
		picture(IMG, "sunflower.jpg", 64, 0);
		Fourier2D f = start(0);
		int[] pxa = f.pxa;
		// Deleting the file makes the next load fail for the world picture.
		new File(IMG, "map_world1.jpg").delete();
		f.rb4W.setSelected(true);
		f.btnCalc.doClick();
		JDialog d = null;
		// Polls every 50 ms until a JDialog is showing; the test's timeout bounds the wait.
		while ( d==null ) {
			Thread.sleep(50);
			for ( Window w : Window.getWindows() ) {
				if ( w instanceof JDialog && w.isShowing() ) {
					d = (JDialog)w;
				}
			}
		}
		JOptionPane p = (JOptionPane)d.getContentPane().getComponent(0);
		assertTrue(d.isModal());
		assertEquals("error", d.getTitle());
		assertEquals("画像を読み込めません", p.getMessage());
		assertEquals(JOptionPane.ERROR_MESSAGE, p.getMessageType());
		d.dispose();
		f.th.join(5000);
		assertFalse(f.th.isAlive());
		assertEquals(0, f.runFlag);
		assertTrue(f.btnCalc.isEnabled());
		// Still the same array, so the failed run replaced no result.
		assertSame(pxa, f.pxa);
	}
}
