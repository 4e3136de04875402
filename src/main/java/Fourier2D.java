/*
 * Runs a two-dimensional discrete Fourier transform, either by direct sum or by radix-2 FFT, or a
 * discrete cosine transform on a small picture, shows its amplitude spectrum, then rebuilds the
 * picture from a low-pass or high-pass band of coefficients. init builds the Swing screen: three
 * image panels (input, spectrum, inverse) and a control grid. The calculate button starts run on a
 * worker thread. run calls calc, which loads and shrinks the picture through imageIN and monoC,
 * hands it to calc_DFT, calc_FFT or calc_DCT, and wraps the resulting pixel arrays in images. The
 * transforms share the coefficient arrays Fr, Fi and Fa and the packed ARGB arrays pxb, pxt and
 * pxa: the forward result is written first and read back for the inverse, block by block. The
 * volatile stopFlag lets the stop button end a transform early, and runFlag keeps the spectrum and
 * inverse panels blank while a run is in progress.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

///////////////////////////////////　2次元離散Fourier変換　///////////////////////////////////
public class Fourier2D extends JApplet implements Runnable{
	static String version = "[Ver 1.3]";
	/**
	 * main sets this to 0 before building the panel, so init reads param0 from applet parameters
	 * only when running as an applet.
	 */
	static int appletMode = 1;  // 1=applet  0=application 

	/**
	 * When 1, init adds the FFT radio button to the method row; otherwise only DFT and DCT are
	 * visible, with DFT preselected.
	 */
	static int param0 = 0;

	/**
	 * Self-reference for use inside the anonymous listeners, where this would name the listener:
	 * it is the Runnable of every worker thread and the parent of error dialogs.
	 */
	Fourier2D pf = this;
	Thread th=null;
	/**
	 * stopFlag is set on the event thread by the stop button and polled inside the worker's loops;
	 * runFlag is set by the worker and read by paint2 and paint3 on the event thread, hence
	 * volatile.
	 */
	volatile int stopFlag=0, runFlag=0;

	// 画面の大域内変数
	JPanel p1 = new JPanel();
	JLabel lab1 = new JLabel("元画像",SwingConstants.CENTER);
	JPanel p11 = new JPanel();
	JPanel p2 = new JPanel();
	JLabel lab2 = new JLabel("変換結果（振幅ｽﾍﾟｸﾄﾙ）",SwingConstants.CENTER);
	JPanel p21 = new JPanel();
	JPanel p3 = new JPanel();
	JLabel lab3 = new JLabel("逆変換画像",SwingConstants.CENTER);
	JPanel p31 = new JPanel();

	JPanel p4 = new JPanel();	
	JPanel p4ft = new JPanel();	
	JLabel lab41 = new JLabel("画像の種類", SwingConstants.CENTER);
	JLabel lab41a = new JLabel("画像の種別",SwingConstants.CENTER);
	JLabel lab41b = new JLabel("画 素 数",SwingConstants.CENTER);
	JLabel lab42 = new JLabel("変換の方式",SwingConstants.CENTER);
	JLabel lab43 = new JLabel("ｽﾍﾟｸﾄﾙ表示(FT)",SwingConstants.CENTER);
	JLabel lab44 = new JLabel("逆変換の次数範囲", SwingConstants.CENTER);
	JLabel lab45 = new JLabel("計算進捗状況：", SwingConstants.CENTER);

	// ボタン,ラジオボタン,コンボボックス
	JButton btnStop = new JButton("計算中止");
	JRadioButton rb4S = new JRadioButton("ひまわり", true);
	JRadioButton rb4W = new JRadioButton("世界地図");
	JRadioButton rb4m = new JRadioButton("モノクロ", true);
	JRadioButton rb4c = new JRadioButton("カラー");
	JRadioButton rb4pxl1 = new JRadioButton("64 x 64", true); 
	JRadioButton rb4pxl2 = new JRadioButton("256 x 256");

	JRadioButton rb4DFT = new JRadioButton("DFT", true);
	JRadioButton rb4FFT = new JRadioButton("FFT");
	JRadioButton rb4DCT = new JRadioButton("DCT");

	JRadioButton rb4s1 = new JRadioButton("４隅低周波", true);
	JRadioButton rb4s2 = new JRadioButton("中心低周波");

	/**
	 * Choices for ni, the side of the kept frequency band; calc caps the chosen value at the block
	 * side B.
	 */
	Object[] item4 = { "1","2","3","4","5","6","7","8","10","16","20","32","64","128","256"};
	JComboBox cb4 = new JComboBox(item4);
	JLabel lab46 = new JLabel("フィルタ", SwingConstants.CENTER);
	JRadioButton rb4fL = new JRadioButton("ローパス", true);
	JRadioButton rb4fH = new JRadioButton("ハイパス");
	JLabel lab47 = new JLabel("ブロック化", SwingConstants.CENTER);
	JRadioButton rb4b0 = new JRadioButton("なし", true);
	JRadioButton rb4b1 = new JRadioButton("有り(8x8)");
	JButton btnPer, btnCalc = new JButton("計算開始");

	/**
	 * NMAX is the side cap imageIN applies, 64 or 256 from the pixel-count choice; B0 is the tile
	 * side in block mode, and B the block side the transforms use, which calc sets to the image
	 * width when blocking is off.
	 */
	int NMAX1=64, NMAX2=256, NMAX=NMAX1, B0=8, B;
	/**
	 * Coefficient buffers indexed [x][y], sized for the larger cap so one allocation serves both
	 * sizes; Fr and Fi hold real and imaginary parts, Fa the magnitude, and the DCT uses only Fr.
	 */
	double[][] Fr = new double[NMAX2][NMAX2];
	double[][] Fi = new double[NMAX2][NMAX2];
	double[][] Fa = new double[NMAX2][NMAX2];
	/**
	 * ni is the kept band width, filter is 0 for low-pass and 1 for high-pass, and block is 1 with
	 * 8x8 tiles; paint2 reads ni and block to outline the band.
	 */
	int ni=NMAX1, filter=0, block=0;

	/**
	 * w1,h1 are set by each image panel's paint just before its paintN runs; dx,dy,w,h are the
	 * inset drawing rectangle derived from them; wp,hp are the progress button's size.
	 */
	int w1, h1, x0, y0, dx, dy, w, h, wp, hp;
	/**
	 * Luma weights used by monoC to turn colour into grey.
	 */
	double rval=0.299, gval=0.587, bval=0.114;
	/**
	 * Packed ARGB pixel arrays: pxC colour, pxM grey, pxb whichever feeds the transform, pxt the
	 * spectrum, pxt2 its quadrant-swapped copy, pxa the inverse result. mc is the number of
	 * channels transformed, 1 for grey and 3 for colour.
	 */
	int pgw, pgh, pxC[], pxM[], pxb[], pxt[], pxt2[], pxa[], mc=1;

	/**
	 * img is drawn in the input panel, imgt or imgt2 in the spectrum panel, imga in the inverse
	 * panel.
	 */
	Image img=null, imgS=null, imgC=null, imgM=null, imgt=null, imgt2=null, imga=null;
	DecimalFormat df6  = new DecimalFormat("0.000000 ");

	Border border1, border2;


	/** メインメソッド */
	public static void main(String[] args) {
		// Must precede construction, because init decides between getParameter and the
		// command-line value by this flag.
		appletMode=0;

		if ( args.length>0 ) {
			// The first argument takes the place of the applet's param0, for example 1 to offer
			// the FFT choice.
			param0 = Integer.parseInt(args[0]);
		}

		JFrame frame = new JFrame("Fourier2D: ２次元離散Fourier変換による画像処理 "+version );
		frame.getContentPane().add(new Fourier2D("Win") );
		frame.setSize(600,550);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Used as an applet, where the container calls init itself.
	 */
	public Fourier2D(){
	}
	/**
	 * Application entry: the String only selects this overload, which calls init directly because
	 * no applet container will.
	 */
	public Fourier2D(String s){
		init();
	}

	/** GUI画面構成のメインメソッド */
	public void init(){
		// As an applet the page must supply a numeric param0, since parseInt is applied to it
		// directly.
		if ( appletMode==1 ) {
			param0 = Integer.parseInt(this.getParameter("param0") );
			System.out.println("param0="+param0 );
		}

		Container container = this.getContentPane();
		// The three image panels take the first three cells in add order and the control panel p4
		// takes the fourth.
		container.setLayout(new GridLayout(2,2) );

		border1 = BorderFactory.createLineBorder(Color.GREEN, 1);
		border2 = BorderFactory.createLineBorder(Color.ORANGE, 2);

		p1.setLayout(new BorderLayout() );
		p1.add(lab1, BorderLayout.NORTH);
		setBF1(lab1);
		// Each image panel overrides paint to store its current size in the shared w1,h1 before
		// calling its paintN, which derives its drawing rectangle from them; all of this runs on
		// the event thread.
		p11 = new JPanel() {
			public void paint(Graphics g) {
				super.paint(g);
				w1 = this.getWidth() ;
				h1 = this.getHeight() ;
				paint1(g);
			}
		};
		p1.add(p11);
		p1.setBorder(border2);
		container.add(p1);

		p2.setLayout(new BorderLayout() );
		p2.add(lab2, BorderLayout.NORTH);
		setBF1(lab2);
		p21 = new JPanel() {
			public void paint(Graphics g) {
				super.paint(g);
				w1 = this.getWidth() ;
				h1 = this.getHeight() ;
				paint2(g);
			}
		};
		p2.add(p21);
		p2.setBorder(border2);
		container.add(p2);

		p3.setLayout(new BorderLayout() );
		p3.add(lab3, BorderLayout.NORTH);
		setBF1(lab3);
		p31 = new JPanel() {
			public void paint(Graphics g) {
				super.paint(g);
				w1 = this.getWidth() ;
				h1 = this.getHeight() ;
				paint3(g);
			}
		};
		p3.add(p31);
		p3.setBorder(border2);
		container.add(p3);

		// Nine rows of three cells, filled in add order: each row is a label followed by its two
		// choices, or the progress bar and stop button in the first row.
		p4.setLayout(new GridLayout(9,3) );
		p4.add(lab45);
		setBF1(lab45);
		// paint records the button size into wp,hp; dispPercent later draws its bar straight onto
		// this button using those sizes.
		btnPer = new JButton() {
			public void paint(Graphics g) {
				super.paint(g);
				wp = this.getWidth() ;
				hp = this.getHeight() ;
			}
		};
		p4.add(btnPer);
		p4.add(btnStop);
		btnStop.setForeground(Color.RED);
		p4.add(lab41);
		setBF1(lab41);
		p4.add(rb4S);
		p4.add(rb4W);
		p4.add(lab41a);
		setBF1(lab41a);
		p4.add(rb4m);
		p4.add(rb4c);
		p4.add(lab41b);
		setBF1(lab41b);
		p4.add(rb4pxl1);
		p4.add(rb4pxl2);
		p4.add(lab42);
		setBF1(lab42);
		p4ft.setLayout(new GridLayout(1,2));
		p4ft.add(rb4DFT);
		// rb4FFT is still put into its radio group below, but it is visible only when param0 is 1.
		if ( param0==1 ) {
			p4ft.add(rb4FFT);
		}
		p4.add(p4ft);
		p4.add(rb4DCT);
		p4.add(lab43);
		setBF1(lab43);
		p4.add(rb4s1);
		p4.add(rb4s2);
		p4.add(lab46);
		setBF1(lab46);
		p4.add(rb4fL);
		p4.add(rb4fH);
		p4.add(lab47);
		setBF1(lab47);
		p4.add(rb4b0);
		p4.add(rb4b1);
		p4.add(lab44);
		setBF1(lab44);
		p4.add(cb4);
		// Preselects the third-from-last entry, "64", the full side of the default 64x64 picture.
		cb4.setSelectedIndex(item4.length-3);
		p4.add(btnCalc);
		btnCalc.setBackground(Color.GREEN);
		// Each ButtonGroup makes its pair or triple mutually exclusive; the background colours
		// alternate row by row.
		ButtonGroup group = new ButtonGroup();
		group.add(rb4S);
		rb4S.setBackground(new Color(0xffcccc) );
		group.add(rb4W);
		rb4W.setBackground(new Color(0xffcccc) );
		ButtonGroup group1 = new ButtonGroup();
		group1.add(rb4m);
		rb4m.setBackground(new Color(0xccffcc) );
		group1.add(rb4c);
		rb4c.setBackground(new Color(0xccffcc) );
		ButtonGroup group2 = new ButtonGroup();
		group2.add(rb4pxl1);
		rb4pxl1.setBackground(new Color(0xffcccc) );
		group2.add(rb4pxl2);
		rb4pxl2.setBackground(new Color(0xffcccc) );
		ButtonGroup group3 = new ButtonGroup();
		group3.add(rb4DFT);
		rb4DFT.setBackground(new Color(0xccffcc) );
		group3.add(rb4FFT);
		rb4FFT.setBackground(new Color(0xccffcc) );
		group3.add(rb4DCT);
		rb4DCT.setBackground(new Color(0xccffcc) );
		ButtonGroup group4 = new ButtonGroup();
		group4.add(rb4s1);
		rb4s1.setBackground(new Color(0xffcccc) );
		group4.add(rb4s2);
		rb4s2.setBackground(new Color(0xffcccc) );
		ButtonGroup group5 = new ButtonGroup();
		group5.add(rb4fL);
		rb4fL.setBackground(new Color(0xccffcc) );
		group5.add(rb4fH);
		rb4fH.setBackground(new Color(0xccffcc) );
		ButtonGroup group6 = new ButtonGroup();
		group6.add(rb4b0);
		rb4b0.setBackground(new Color(0xffcccc) );
		group6.add(rb4b1);
		rb4b1.setBackground(new Color(0xffcccc) );
		container.add(p4);

		ActionListener act = new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Object obj = arg0.getSource();
				// Only sets the flag: the worker notices it at its next check and returns from the
				// transform, after which calc still builds images from whatever was written so
				// far.
				if ( obj==btnStop ) {
					stopFlag = 1;
					return;
				} else if ( obj==btnCalc ) {
					// The controls are disabled before the new worker starts, so the calculate
					// button cannot start a second worker while this one runs.
					setEnable(false);
					th = new Thread(pf);
					th.start();
				} else if ( obj==rb4s1 || obj==rb4s2 ) {
					// 表示の切替のみ
				} else {
					return;
				}
				// Reached for the calculate button and the two view buttons; switching the
				// spectrum view needs only a repaint because paint2 picks imgt or imgt2 from
				// rb4s1.
				repaint();
			}
		};
		btnCalc.addActionListener(act);
		btnStop.addActionListener(act);
		rb4s1.addActionListener(act);
		rb4s2.addActionListener(act);
		ItemListener it = new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				if ( ie.getStateChange()==ItemEvent.DESELECTED ) {
					return;
				}
				repaint();
			}
		};
		// A first run with the default settings starts as soon as the screen is built, so the
		// panels fill without a click.
		setEnable(false);
		th = new Thread(pf);
		th.start();

		repaint();
	}

	/** 変換計算メソッド */
	public void calc() {
		// The cap must be set before imageIN, which shrinks the picture to at most NMAX on each
		// side.
		if ( rb4pxl1.isSelected()) {
			NMAX = NMAX1;
		} else {
			NMAX = NMAX2;
		}
		imageIN();
		// imageIN has already shown the error dialog; re-enabling the controls lets the user
		// choose again, and run still clears runFlag afterwards.
		if ( imgS==null ) {
			setEnable(true);
			return;
		}
		repaint();
		// Grey mode transforms one channel of pxM. Colour mode transforms the blue, green and red
		// bytes of pxC in turn (ch 0,1,2, shifts of 0,8,16 bits) and ORs each into pxt and pxa, so
		// those start as opaque black here.
		if ( rb4m.isSelected() ) {
			img = imgM;
			pxb = pxM;
			mc=1;
		} else {
			img = imgC;
			pxb = pxC;
			mc=3;
			for ( int i=0; i<pgw*pgh; i++ ) {
				pxt[i] = 0xff000000;
				pxa[i] = 0xff000000;
			}
		}
		if ( rb4fL.isSelected() ) {
			filter = 0;
		} else {
			filter = 1;
		}
		// Without blocking the whole image is one block of side pgw; with blocking it is cut into
		// 8x8 tiles, each transformed on its own.
		if ( rb4b0.isSelected() ) {
			block = 0;
			B = pgw;
		} else {
			block = 1;
			B = B0;
		}
		// Example: choosing 16 with 8x8 blocks gives ni=8, the whole tile.
		ni=Integer.parseInt((String)cb4.getSelectedItem());
		if ( ni > B ) {
			ni = B;
		}
		// Keeps btnCalc and the options disabled while computing, as they are from where the worker
		// starts, so only one worker runs and settings cannot change mid-run. btnStop stays enabled.
		setEnable(false);

		if ( rb4DFT.isSelected() ) {
			calc_DFT();
		} else if ( rb4FFT.isSelected() ){
			calc_FFT();
		} else {
			calc_DCT();
		}
		// Wrapped after the transform returns, whether it finished or was stopped.
		imgt = createImage(new MemoryImageSource(pgw, pgh,pxt, 0, pgw));
		if ( !rb4DCT.isSelected() ) {
			// Swaps the four quadrants so the zero-frequency corners meet at the center. With
			// pgw=64, the top-left 32x32 block lands at (32,32). Only the Fourier transforms, DFT
			// and FFT, get this view.
			cutImage(0, 0, pgw/2, pgh/2, pgw/2, pgh/2);
			cutImage(pgw/2, 0, pgw, pgh/2, 0, pgh/2);
			cutImage(0, pgh/2, pgw/2, pgh, pgw/2, 0);
			cutImage(pgw/2, pgh/2, pgw, pgh, 0, 0);
			imgt2 = createImage(new MemoryImageSource(pgw, pgh,pxt2, 0, pgw));
		}
		imga = createImage(new MemoryImageSource(pgw,pgh,pxa,0,pgw));

		System.out.println("M="+pgw +"  N="+ pgh );
		setEnable(true);
	}

	/** DFT変換計算メソッド */
	public void calc_DFT() {
		// For each channel and each B×B block, computes every coefficient by the direct double sum
		// of x·e^{-2πi(ix·u/nx+iy·v/ny)}, expanding the exponent with the angle-sum formulas so
		// the y factor is computed once per row. It then rebuilds each pixel of the block from the
		// kept coefficients by the inverse sum, keeping only the real part. One 64x64 block costs
		// 64⁴, about 16.8 million, terms each way.
		int x, u, v, M=pgw, z;
		double re, im;
		double ip = 2*Math.PI, cosxr, sinxr, cosy, siny;
		int qx, qy, ix, iy;
		int nx=B, ny=B;
		int kx=nx, ky=ny;
		int nk=0;

		for ( int ch=0; ch<mc; ch++ ) {
			System.out.println("calc_DFT-1:"+ch);
			for ( qy=0; qy<pgh/ny; qy++ ) {
				for ( qx=0; qx<pgw/nx; qx++ ) {
					for ( v=0; v<ky; v++ ) {
						for ( u=0; u<kx; u++ ) {
							if ( stopFlag==1 ) {
								return;
							}
							im=0; re=0;
							for ( iy=0; iy<ny; iy++ ) {
								cosy = Math.cos(ip*iy*v/ny);
								siny = Math.sin(ip*iy*v/ny);
								for ( ix=0; ix<nx; ix++ ) {
									// Byte ch of the packed pixel: 0 is blue, 1 green, 2 red.
									x = pxb[(qy*ny+iy)*M+qx*nx + ix] >> (8*ch) & 0xff;
									cosxr = Math.cos(ip*ix*u/nx);
									sinxr = Math.sin(ip*ix*u/nx);
									re=re+x*(cosxr*cosy-sinxr*siny);
									im=im-x*(cosxr*siny+sinxr*cosy);
								}
							}
							Fr[qx*kx+u][qy*ky+v] = re;
							Fi[qx*kx+u][qy*ky+v] = im;
							Fa[qx*kx+u][qy*ky+v] =Math.sqrt(re*re+im*im);
							// The cast truncates before the scaling by 100: a mean magnitude,
							// magnitude/(kx·ky), of 0.9 gives 0, 1.7 gives 100, and 3 or more
							// clamps to 255. The DC term divided this way is the block's mean
							// brightness, so any block with mean 3 or more shows it at 255.
							z=(int)(Fa[qx*kx+u][qy*ky+v]/kx/ky)*100;
							if ( z>255) z=255;
							if ( mc==1) {
								pxt[(qy*ky+v)*M+qx*kx + u] = 0xff000000 | z<<16 | z<<8 | z;
							} else {
								// ORs this channel's byte into an entry that calc preset to
								// 0xff000000.
								pxt[(qy*ky+v)*M+qx*kx + u] |= z<<(8*ch);
							}

							nk++;
							dispPercent(nk);
						}
					}
					for ( v=0; v<ky; v++ ) {
						for ( u=0; u<kx; u++ ) {
							if ( stopFlag==1 ) {
								return;
							}
							im=0; re=0;
							for ( iy=0; iy<ny; iy++ ) {
								// Precedence groups this as (low-pass and index strictly inside
								// the middle band) or (high-pass and index outside [ni/2,
								// ky−ni/2]). With ky=64 and ni=8, low-pass keeps rows 0..4 and
								// 60..63, and high-pass keeps 4..60. A skipped term acts as a zero
								// coefficient.
								if ( filter==0 && (iy>ni/2 && iy<ky-ni/2)
										|| filter==1 && !(iy>=ni/2 && iy<=ky-ni/2) ) {
									continue;
								}
								cosy = Math.cos(ip*v*iy/ky);
								siny = Math.sin(ip*v*iy/ky);
								for ( ix=0; ix<nx; ix++ ) {
									if ( filter==0 && (ix>ni/2 && ix<kx-ni/2)
											|| filter==1 && !(ix>=ni/2 && ix<=kx-ni/2) ) {
										continue;
									}
									cosxr = Math.cos(ip*u*ix/kx);
									sinxr = Math.sin(ip*u*ix/kx);
									// Real part of F·e^{+iθ}, that is Fr·cosθ − Fi·sinθ, with θ
									// the sum of the x and y angles; the imaginary part is not
									// formed.
									re=re + Fr[qx*kx+ix][qy*ky+iy]*(cosxr*cosy-sinxr*siny)
											- Fi[qx*kx+ix][qy*ky+iy]*(cosxr*siny+sinxr*cosy);
								}
							}
							// Dividing by kx·ky completes the inverse normalisation. Adding 0.5
							// and truncating rounds non-negative values, and the clamp keeps a
							// byte, so −3.2 becomes 0 and 270 becomes 255.
							z = (int)(re/kx/ky + 0.5);
							if ( z<0 ) z=0;
							if ( z>255) z=255;
							if ( mc==1) {
								pxa[(qy*ky+v)*M+qx*kx + u]
									= 0xff000000 | z<<16 | z<<8 | z;
							} else {
								pxa[(qy*ky+v)*M+qx*kx + u] |= z<<(8*ch);
							}
							nk++;
							dispPercent(nk);
						}
					}
				}
			}
		}
	}

	/** DCT変換計算メソッド */
	public void calc_DCT() {

		// Same block structure as calc_DFT, but uses the type-II DCT: each coefficient is Pu·Pv·Σ
		// x·cos((2i+1)uπ/2nx)·cos((2j+1)vπ/2ny), with Pu and Pv equal to 1/√2 at index 0, stored
		// in Fr only. The inverse sums the kept coefficients with the same weights. The 2/nx and
		// 2/ny factors are left out of both sums and applied once at the end.
		int z, M=pgw;
		double ip = Math.PI;
		int qx, qy, nx=B, ny=B;
		int kx=nx, ky=ny, nk=0;

		for ( int ch=0; ch<mc; ch++ ) {
			System.out.println("calc_DCT-1");
			for ( qy=0; qy<pgh/ny; qy++ ) {
				for ( qx=0; qx<pgw/nx; qx++ ) {
					for ( int v=0; v<ky; v++ ) {
						double Pv = 1.0;
						if ( v==0 ) {
							Pv = 1.0/Math.sqrt(2.0);
						}
						for ( int u=0; u<kx; u++ ) {
							if ( stopFlag==1 ) {
								return;
							}
							double Pu = 1.0;
							if ( u==0 ) {
								Pu = 1.0/Math.sqrt(2.0);
							}
							double t=0.0, x=0;
							for ( int j=0; j<ny; j++ ) {
								double cosr = Math.cos((2*j+1)*v*ip/ny/2.0);
								for ( int i=0; i<nx; i++ ) {
									x = pxb[(qy*ny+j)*M+qx*nx + i] >> (8*ch) & 0xff;
									double coss = Math.cos((2*i+1)*u*ip/nx/2.0);
									t=t+(x* coss* cosr);
								}
							}
							Fr[qx*kx+u][qy*ky+v]=t*Pu*Pv;
							// Same brightness rule as the DFT view applied to
							// |coefficient|/(nx·ny); DCT coefficients can be negative, hence the
							// abs.
							z=(int)(Math.abs(Fr[qx*kx+u][qy*ky+v]/nx/ny))*100;
							if ( z>255) z=255;
							if ( mc==1) {
								pxt[(qy*ky+v)*M+qx*kx + u] = 0xff000000 | z<<16 | z<<8 | z;
							} else {
								pxt[(qy*ky+v)*M+qx*kx + u] |= z<<(8*ch);
							}
							nk++;
							dispPercent(nk);
						}
					}
					for ( int v=0; v<ky; v++ ) {
						for ( int u=0; u<kx; u++ ) {
							if ( stopFlag==1 ) {
								return;
							}
							double t=0.0, Pu, Pv;

							for ( int j=0; j<ny; j++ ) {
								// DCT low frequencies lie at index 0 only, so the band is
								// one-sided: low-pass keeps indices 0..ni and high-pass keeps
								// ni..ny−1. With ni=16 on a 64 block, index 16 is kept by both.
								if ( filter==0 && !(j<=ni) || filter==1 && !(j>=ni) ) {
									continue;
								}
								Pv = 1.0;
								if ( j==0 ) {
									Pv = 1.0/Math.sqrt(2.0);
								}
								double cosy = Math.cos((2*v+1)*j*ip/ny/2.0);
								for ( int i=0; i<nx; i++ ) {
									if ( filter==0 && !(i<=ni) || filter==1 && !(i>=ni) ) {
										continue;
									}
									Pu = 1.0;
									if ( i==0 ){
										Pu = 1.0/Math.sqrt(2.0);
									}
									double cosx = Math.cos((2*u+1)*i*ip/nx/2.0);
									t = t+ Pu*Pv*Fr[qx*kx+i][qy*ky+j]* cosx* cosy;
								}
							}
							// 4/(nx·ny) supplies the omitted normalisation, for example t/16 for
							// an 8x8 tile, followed by rounding and clamping to a byte.
							int x = (int)(4.0*t/nx/ny+0.5);
							if ( x<0 ){
								x=0;
							}
							if ( x>255) {
								x=255;
							}
							if ( mc==1) {
								pxa[(qy*ky+v)*M+qx*kx + u]  = (0xff000000 | x<<16 | x<<8 | x);
							} else {
								pxa[(qy*ky+v)*M+qx*kx + u] |= x<<(8*ch);
							}
							nk++;
							dispPercent(nk);
						}
					}
				}
			}
		}
	}

	/** FFT変換計算メソッド */
	public void calc_FFT() {
		// Radix-2 version: each B×B block gets row FFTs, then column FFTs, forward into Fr/Fi/Fa
		// and inverse into pxa, with bit_reverse reordering each line before fft or ifft. B must
		// be a power of two, as 64, 256 and 8 are. wa/Wa (input), gr/gi (reordered) and cr/ci
		// (output) are reused for every line.
		int z, M=pgw;
		int bs=B, size, size0, i, j, x;
		int qx, qy;
		int nx=bs, ny=bs;
		int kx=nx, ky=ny, nk=0, n=nx;

		// Hold the row-transformed block indexed [x][row], so column i is read as Xr2[i][*].
		double[][] Xr2 = new double[ky][kx];
		double[][] Xi2 = new double[ky][kx];
		double[] wa = new double[nx];
		double[] Wa = new double[nx];
		double[] gr = new double[nx];
		double[] gi = new double[nx];
		double[] cr = new double[nx];
		double[] ci = new double[nx];

		// size = log2(bs)
		size=0; size0 = bs;
		// log2 by halving: bs=64 gives size 6, bs=8 gives 3.
		while ( size0!=1 ) { 
			size0 = size0/2;
			size++;
		}
		for ( int ch=0; ch<mc; ch++ ) {
			System.out.println("calc_FFT-1:"+ch);

			for ( qy=0; qy<pgh/ny; qy++ ) {
				for ( qx=0; qx<pgw/nx; qx++ ) {

					// For each output column i, the row FFTs of all ky rows are computed into
					// Xr2/Xi2, then the FFT of column i gives coefficients (i, 0..ky−1). The stop
					// flag is checked here once per column and also inside fft.
					for ( i=0; i<kx; i++ ) {
						if ( stopFlag==1 ) {
							return;
						}
						// 各行の1次元FFT
						for ( j=0; j<ky; j++ ) {
							for ( x=0; x<kx; x++ ) {
								wa[x] = pxb[(qy*ny+j)*M+qx*nx + x] >> (8*ch) & 0xff;
								Wa[x] = 0.0;
							}
							bit_reverse (n, bs, size, wa, Wa, gr, gi);
							fft (n, size, gr, gi, cr, ci);
							for ( x=0; x<kx; x++ ) {
								Xr2[x][j] = cr[x];
								Xi2[x][j] = ci[x];
							}
						}
						// i列目の1次元FFT
						for ( j=0; j<ky; j++ ) {
							wa[j] = Xr2[i][j];
							Wa[j] = Xi2[i][j];
						}
						bit_reverse (n, bs, size, wa, Wa, gr, gi);
						fft (n, size, gr, gi, cr, ci);
						for ( j=0; j<ky; j++ ) {
							Fr[qx*kx+i][qy*ky+j] = cr[j];
							Fi[qx*kx+i][qy*ky+j] = ci[j];
							Fa[qx*kx+i][qy*ky+j]=Math.sqrt(cr[j]*cr[j]+ci[j]*ci[j]);
							z=(int)(Fa[qx*kx+i][qy*ky+j]/kx/ky)*100;
							if ( z>255) z=255;
							if ( mc==1) {
								pxt[(qy*ky+j)*M+qx*kx + i] = 0xff000000 | z<<16 | z<<8 | z;
							} else {
								pxt[(qy*ky+j)*M+qx*kx + i] |= z<<(8*ch);
							}
						}
						// Counts B coefficients per column, matching the one-per-coefficient count
						// of the other methods.
						nk=nk+B;
						dispPercent(nk);
					}
					System.out.println("calc_FFT-2:");

					for ( i=0; i<kx; i++ ) { 
						if ( stopFlag==1 ) {
							return;
						}
						for ( j=0; j<ky; j++ ) {
							for ( x=0; x<kx; x++ ) {
								// As in the DFT path, low frequencies sit at both ends of each
								// axis; a dropped entry counts as zero.
								if ( filter==0 && (j>ni/2 && j<ky-ni/2 || x>ni/2 && x<kx-ni/2)
										|| filter==1 && !(j>=ni/2 && j<=ky-ni/2
										&& x>=ni/2 && x<=kx-ni/2) ) {
									wa[x] = 0.0;
									Wa[x] = 0.0;
									continue;
								}
								wa[x] = Fr[qx*kx+x][qy*ky+j];
								Wa[x] = Fi[qx*kx+x][qy*ky+j];
							}
							bit_reverse (n, bs, size, wa, Wa, gr, gi);
							ifft (n, size, gr, gi, cr, ci);
							for ( x=0; x<kx; x++ ) {
								Xr2[x][j] = cr[x];
								Xi2[x][j] = ci[x];
							}
						}
						for ( j=0; j<ky; j++ ) {
							wa[j] = Xr2[i][j];
							Wa[j] = Xi2[i][j];
						}
						bit_reverse (n, bs, size, wa, Wa, gr, gi);
						ifft (n, size, gr, gi, cr, ci);
						for ( j=0; j<ky; j++ ) {
							// Real part of the inverse, rounded and clamped to a byte; the two
							// ifft passes have already divided by kx and by ky.
							int z1=(int)(cr[j]+0.5);
							if ( z1<0) {
								z1=0;
							}
							if ( z1>255) {
								z1=255;
							}
							if ( mc==1) {
								pxa[(qy*ky+j)*pgw + (qx*kx+i)] =
										(0xff000000 | z1<<16 | z1<<8 | z1);
							} else {
								pxa[(qy*ky+j)*pgw + (qx*kx+i)] |= z1<<(8*ch);
							}
						}
						nk=nk+B;
						dispPercent(nk);
					}
				}
			}
		}
	}

	public void cutImage(int x1, int y1, int x2, int y2, int dx, int dy) {
		// Copies the rectangle [x1,x2)×[y1,y2) of pxt into pxt2 with its top-left at (dx,dy), both
		// with row stride pgw; calc's four calls swap diagonal quadrants.
		int kx=pgw;
		for ( int i=y1; i<y2; i++ ) {
			for ( int j=x1; j<x2; j++ ) {
				pxt2[kx*(dy+i-y1)+(dx+j-x1)]= pxt[kx*i+j];
			}
		}
	}

	public void dispPercent(int i) {
		// Percentage of an expected step total of (pgw·pgh+ni·ni)·mc. For 64x64 grey with ni=64
		// the total is 8192, so the 4096 forward steps of calc_DFT show 50%. Once the quotient
		// reaches 100 nothing more is drawn.
		int pr = i*100/(pgw*pgh+ni*ni)/mc;
		if ( pr>=100 ) {
			return;
		}

		// Draws directly onto btnPer from the calling worker thread rather than requesting a
		// repaint; run waits until getGraphics is non-null before any call here.
		Graphics g = btnPer.getGraphics();
		g.setColor(btnPer.getBackground() );
		g.fillRect(0, 0, wp, hp);
		g.setColor(Color.GREEN);
		g.fillRect(3, 3, (wp-6)*pr/100, hp-6);
		g.setColor(Color.BLACK);
		g.drawRect(3, 3, wp-6, hp-6);
		g.drawString(""+pr+"%", wp/3,hp*3/4 );
		g.dispose();
	}

	public void errMes(String msg) {
		// Modal error dialog with this panel as parent.
		JOptionPane.showMessageDialog(pf, msg, "error", JOptionPane.ERROR_MESSAGE);
	}

	public int fft(int N, int ndigit, double xr[], double xi[], double Fr[], double Fi[]) {
		// In-place iterative radix-2 decimation-in-time transform of input already in bit-reversed
		// order, giving F(k)=Σ x(n)·e^{-2πikn/N}; ndigit must be log2 N. Stage j combines elements
		// x apart (x=1,2,4,…) with twiddle angle 2πk·z/N, where z=N/(2x). Output is copied to
		// Fr/Fi only after all stages; a stop returns 1 with Fr/Fi left zeroed.
		int x, y, z, i, j, k;
		double deg;
		double XR1, XI1;
		double cosx[] = new double[N];
		double sinx[] = new double[N];
		double Xr[] = new double[N];
		double Xi[] = new double[N];
		for ( i=0; i<N; i++ ) {
			Fr[i]=0.0;
			Fi[i]=0.0;
		}
		deg = 2*Math.PI/N;
		z = N/2;
		x = 1;
		for ( i=0; i<N; i++ ) {
			Xr[i] = xr[i];
			Xi[i] = xi[i];
		}
		for ( j=0; j<ndigit; j++ ) 	{
			for ( k=0; k<x; k++ ) {
				cosx[k] = Math.cos(deg*k*z);   // W^k
				sinx[k] = Math.sin(deg*k*z);
			}
			i=0;
			y=0;
			// While i<x, y performs the butterfly (y, y+x) and advances; after x butterflies it
			// jumps past the group's upper half. For N=8 at x=4, y=0..3 pairs with 4..7, then y
			// reaches 8 and the stage ends. k=y%x picks the twiddle within the group.
			while ( y<N ) {
				k = y%x;

				if ( i<x ) {	
					// Multiplies the upper element by e^{-iθ}: (a+ib)(cosθ−i·sinθ) =
					// (a·cosθ+b·sinθ) + i(b·cosθ−a·sinθ).
					XR1 = Xr[y+x]*cosx[k]+Xi[y+x]*sinx[k];
					XI1 = Xi[y+x]*cosx[k]-Xr[y+x]*sinx[k];
					Xr[y+x] = Xr[y]-XR1;
					Xr[y] = Xr[y]+XR1;
					Xi[y+x] = Xi[y]-XI1;
					Xi[y] = Xi[y]+XI1;
					i++;
					y++;
				} else {
					y = y+x;
					i=0;
				}
				if ( stopFlag==1 ) {
					return 1;
				}
			}
			z=z/2; // N/4, N/8, .... , 1
			x=2*x;
		}
		for ( i=0; i<N; i++ ) {
			Fr[i] = Xr[i];
			Fi[i] = Xi[i];
		}
		return 0;
	}

	public int ifft(int N, int ndigit, double Fr[], double Fi[], double cr[], double ci[]) {
		// Same butterfly scheme as fft with the sine negated, giving e^{+iθ} twiddles, plus a
		// final division by N, so applying it to fft's output returns the input.
		int x, y, z, i, j, k;
		double deg;
		double xr1, xi1;
		double cosx[]= new double[N];
		double sinx[]= new double[N];
		double xr[]= new double[N];
		double xi[]= new double[N];
		for ( i=0; i<N; i++ ) {
			cr[i]=0.0;
			ci[i]=0.0;
		}
		deg = 2*Math.PI/N;
		z = N/2;
		x = 1;
		for ( i=0; i<N; i++ ) {
			xr[i] = Fr[i];
			xi[i] = Fi[i];
		}
		for ( j=0; j<ndigit; j++ ) {
			for ( k=0; k<x; k++ ) {
				cosx[k] = Math.cos(deg*k*z) ;   // W^-k
				sinx[k] = -Math.sin(deg*k*z) ;
			}
			i=0;
			y=0;
			while ( y<N ) {
				k = y%x;
				if ( i<x ) {	
					xr1 = xr[y+x]*cosx[k]+xi[y+x]*sinx[k];
					xi1 = xi[y+x]*cosx[k]-xr[y+x]*sinx[k];
					xr[y+x] = xr[y]-xr1;
					xr[y] = xr[y]+xr1;
					xi[y+x] = xi[y]-xi1;
					xi[y] = xi[y]+xi1;
					i++;
					y++;
				} else {
					y = y+x;
					i=0;
				}
				if ( stopFlag==1 ) {
					return 1;
				}
			}
			z=z/2; // N/4, N/8, .... , 1
			x=2*x;
		}
		for ( i=0; i<N; i++ ) {
			cr[i] = xr[i]/N;
			ci[i] = xi[i]/N;
		}
		return 0;
	}

	public int bit_reverse(int n, int nx, int size,
			double wa[], double Wa[], double gr[], double gi[]) {
		// Stores wa/Wa at the bit-reversed positions of gr/gi, the order fft and ifft expect; ix
		// reverses the low size bits of i, so with size 3, i=1 (001) goes to 4 (100) and i=3 (011)
		// to 6 (110). Entries with nx/2<i<n−nx/2 are stored as zero instead; calc_FFT passes nx=n,
		// which makes that range empty.
		int i, ix=0, y0, yt, bit;
		for ( i=0; i<n; i++ ) {
			y0=i;
			for ( yt=0; yt<size; yt++ ) {
				bit = y0%2;
				y0 = y0/2;
				if ( yt==0 ) {
					ix = bit;
				} else {
					ix = 2*ix+bit;
				}
			}
			if ( i>nx/2 && i<n-nx/2) {
				gr[ix] = 0.0;
				gi[ix] = 0.0;
			} else {
				gr[ix] = wa[i];
				gi[ix] = Wa[i];
			}
		}
		return 0;
	}

	public void imageIN() {
		// As an applet the picture is fetched relative to the document base; as an application it
		// is read from a path relative to the working directory.
		try {
			if ( appletMode==1 ) {
				URL url;
				if ( rb4S.isSelected() ) {
					url = new URL(getDocumentBase(), "img/sunflower.jpg");
				} else {
					url = new URL(getDocumentBase(), "img/map_world1.jpg");
				}
				imgS = ImageIO.read(url);
			} else {
				if ( rb4S.isSelected() ) {
					imgS = ImageIO.read(
							new File("../../img/sunflower.jpg") );
				} else {
					imgS = ImageIO.read(
							new File("../../img/map_world1.jpg") );
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			imgS = null;
		}
		// A missing or unreadable picture ends the run here; ImageIO.read gives null for a file
		// it cannot decode.
		if ( imgS==null ) {
			errMes("画像を読み込めません");
			return;
		}

		// forceRGB true yields default-model ARGB ints, the layout every later byte shift assumes.
		PixelGrabber pixelgrabber = new PixelGrabber(imgS, 0, 0, imgS.getWidth(this)
				, imgS.getHeight(this), true);
		try {
			// An interruption is ignored and the pixel array is read regardless.
			pixelgrabber.grabPixels();
		} catch (InterruptedException e) { }
		int pxl[] = (int[])pixelgrabber.getPixels();
		pgw = pixelgrabber.getWidth();
		pgh = pixelgrabber.getHeight();

		System.out.println("(1)pgw="+pgw +"  pgh="+ pgh );
		// A picture that needs no shrinking is taken as it is; a shrink overwrites the first cw·ch
		// entries.
		pxC = pxl.clone();
		if ( pgw>NMAX || pgh>NMAX ) {
			int cw = pgw, ch = pgh;
			if ( pgw>NMAX ) {
				cw=NMAX;
			}
			if ( pgh>NMAX ) {
				ch=NMAX;
			}
			for ( int i=0; i<pgh; i++ ) {
				// Maps each source row and column down linearly, and a later source overwrites an
				// earlier one at the same target. For pgh=512 and ch=64, rows 0..8 all land on row
				// 0, so row 8 remains, and row 511 lands on 63.
				int ip=(ch-1)*i/(pgh-1);
				for ( int j=0; j<pgw; j++ ) {
					int jp=(cw-1)*j/(pgw-1);
					pxC[ip*cw+jp] = pxl[i*pgw+j];
				}
			}
			pgw=cw; pgh=ch;
			System.out.println("(2)pgw="+pgw +"  pgh="+ pgh );
		}

		imgC = createImage(new MemoryImageSource(pgw, pgh, pxC, 0, pgw));
		// A separate copy, so monoC can grey it while pxC keeps the colours.
		pxM = new int[pgw*pgh];
		System.arraycopy(pxC, 0, pxM, 0, pgw*pgh);
		monoC(pxM);
		// The output arrays are reallocated for the current size on every run.
		pxt = new int[pgw*pgh];
		pxt2 = new int[pgw*pgh];
		pxa = new int[pgw*pgh];
		// monoC has just built imgM, so the input panel shows the grey picture until calc chooses.
		img = imgM;
	}

	public void monoC(int px[]) {
		// Replaces each pixel by its luma z=round(0.299r+0.587g+0.114b) in all three colour bytes,
		// keeping alpha; pure red 255 gives 76. Then wraps the array as imgM.
		System.out.println("+++ monoC +++ ");
		for ( int i=0; i<px.length; i++ ) {
			int r1 = px[i] >> 16 & 0xff;
			int g1 = px[i] >> 8 & 0xff;
			int b1 = px[i]  & 0xff;
			int z = (int)(r1*rval + g1*gval + b1*bval + 0.5);
			if ( z>255 ) {
				z=255;
			}
			px[i] = (px[i] & 0xff000000) | z<<16 | z<<8 | z;
		}
		imgM = createImage(new MemoryImageSource(pgw, pgh, px, 0, pgw));
	}

	public void paint1(Graphics g) {
		// Leaves a sixth of the width and a tenth of the height as margin on each side and
		// stretches the picture over the rest; a 300x250 panel draws it at (50,25) in 200x200.
		dx=w1/6; dy=h1/10;
		w=w1-2*dx; x0=w1/2;
		h=h1-2*dy; y0=h1/2;

		g.drawImage(img, dx, dy, w, h, this);

	}

	public void paint2(Graphics g) {
		dx=w1/6; dy=h1/10;
		w=w1-2*dx; x0=w1/2;
		h=h1-2*dy; y0=h1/2;
		// Nothing is drawn during a run; the spectrum images are rebuilt only at its end.
		if ( runFlag==1 ) {
			return;
		}

		// imgt2, the quadrant-swapped view, is built only for DFT and FFT.
		if ( rb4DCT.isSelected() || rb4s1.isSelected() ) {
			g.drawImage(imgt, dx, dy, w, h, this);
		} else {
			g.drawImage(imgt2, dx, dy, w, h, this);
		}
		if ( block==1 ) {
			return;
		}
		g.setColor(Color.ORANGE);
		// Outlines the kept band scaled to the panel; with w=400, ni=16 and NMAX=64, cw=100. DCT,
		// whose band starts at index 0, or a band covering the whole image gets one box at the
		// top-left. The corner view gets four boxes of cw/2 at the corners, and the centre view
		// gets one box around the middle, where the swap put the low frequencies.
		int cw = w*ni/NMAX, ch = h*ni/NMAX;
		if ( rb4DCT.isSelected() || ni==NMAX ) {
			g.drawRect(dx-2, dy-2,  cw+3, ch+3);
		} else {
			if ( rb4s1.isSelected() ) {
				g.drawRect(dx-2, dy-2,  cw/2+1, ch/2+1);
				g.drawRect(dx+w-cw/2, dy-2,  cw/2+1, ch/2+1);
				g.drawRect(dx-2, dy+h-ch/2,  cw/2+1, ch/2+1);
				g.drawRect(dx+w-cw/2, dy+h-ch/2,  cw/2+1, ch/2+1);
			} else {
				g.drawRect(dx+w/2-cw/2, dy+h/2-ch/2,  cw, ch);
			}
		}
	}

	public void paint3(Graphics g) {
		dx=w1/6; dy=h1/10;
		w=w1-2*dx; x0=w1/2;
		h=h1-2*dy; y0=h1/2;
		// Hidden during a run, like the spectrum.
		if ( runFlag==1 ) {
			return;
		}

		g.drawImage(imga, dx, dy, w, h, this);

	}

	public void run() {
		// Runs on a fresh thread for each calculation; runFlag blanks panels two and three until
		// calc returns.
		stopFlag = 0;
		runFlag = 1;

		// Waits until btnPer can supply a Graphics, since dispPercent draws on it; init can start
		// this thread before the screen is shown.
		while ( btnPer.getGraphics()==null ) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) { }
		}
		calc();
		runFlag = 0;
		// Repaints every panel with the new images now that runFlag is cleared.
		repaint();
	}

	public void setEnable(boolean f) {
		// Toggles the calculate button and every transform option; btnStop and the picture choice
		// rb4S/rb4W are not touched.
		btnCalc.setEnabled(f);

		rb4m.setEnabled(f);
		rb4c.setEnabled(f);
		rb4pxl1.setEnabled(f);
		rb4pxl2.setEnabled(f);
		rb4DFT.setEnabled(f);
		rb4FFT.setEnabled(f);
		rb4DCT.setEnabled(f);
		rb4s1.setEnabled(f);
		rb4s2.setEnabled(f);
		rb4fL.setEnabled(f);
		rb4fH.setEnabled(f);
		rb4b0.setEnabled(f);
		rb4b1.setEnabled(f);
		cb4.setEnabled(f);
	}

	public void setBF1(JLabel l) {
		l.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
		l.setForeground(Color.BLUE);
	}


	/* ベクトル演算 */
	public double[] vepd(double[] p1, double[] p2) {
		// Cross product p1×p2 of two 3-vectors, returned in a new array.
		double[] p = new double[3];
		p[0] = p1[1]*p2[2] - p1[2]*p2[1];
		p[1] = p1[2]*p2[0] - p1[0]*p2[2];
		p[2] = p1[0]*p2[1] - p1[1]*p2[0];
		return p;
	}
	public double vipd(double[] v1, double[] v2) {
		return v1[0]*v2[0] + v1[1]*v2[1] + v1[2]*v2[2];
	}
	public double vlen(double[] v1) {
		// Euclidean length of a 3-vector.
		return Math.sqrt(v1[0]*v1[0]+v1[1]*v1[1]+v1[2]*v1[2]);
	}
	public double vlen(double[] v1, double[] v2) {
		// Euclidean distance between two 3-D points.
		return Math.sqrt((v1[0]-v2[0])*(v1[0]-v2[0])
				+(v1[1]-v2[1])*(v1[1]-v2[1])+(v1[2]-v2[2])*(v1[2]-v2[2]));
	}
	public double vnrm(double[] v) {
		// Scales v to unit length in place and returns the length it had; a zero vector is left
		// unchanged and 0 is returned.
		double len = Math.sqrt(v[0]*v[0]+v[1]*v[1]+v[2]*v[2]);
		if ( len>0.0 ) {
			for ( int i=0; i<3; i++ ) {
				v[i]=v[i]/len;
			}
		}
		return len;
	}
}
