package fr.weldalor.hcc.ilda.tokenBuilder;

import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.DASTransparentOverlay;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.GraphicalUndoManager;
import fr.weldalor.hcc.ilda.reciprocalDnD.overlay.TransparentOverlay;
import fr.weldalor.hcc.ilda.utils.User;
import fr.weldalor.swingstates.canvas.CPolyLine;
import fr.weldalor.swingstates.canvas.CShape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Creates the main window with its toolbar and the grid of token canvases, each canvas paired with
 * its own panel and "-" button.
 */
public class TokenBuilder {
	
	// collection of all token canvases
	protected ArrayList<TokenCanvas> tokenCanvases = new ArrayList<TokenCanvas>();
	// the panels are used to lay out the token canvases in a fixed size grid
	protected ArrayList<JPanel> panels = new ArrayList<JPanel>();
	/**
	 * minusButtons, panels and tokenCanvases are parallel lists: entry i of each belongs to the
	 * same token, so every add and remove must touch all three in the same order.
	 */
	protected ArrayList<JButton> minusButtons = new ArrayList<JButton>();
	
	protected JFileChooser fc = new JFileChooser(".");
	
	// the frame containing everything
	protected JFrame frame = new JFrame("Token Builder");
	
	// this is the pane that is used to lay out the tokens.
	protected JComponent canvasPane = new JPanel();
	
	// this is the number of pixels per millimeter on the screen.
	protected double screenResolution = 1;

	// the number of columns for the token canvas layout
	public static int GRID_WIDTH = 2;
	
	// this action is associated to the "-" buttons of the token canvas
	// it deletes the corresponding token canvas
	protected ActionListener actionListenerMinusButton = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			JButton source = (JButton) e.getSource();
			// The button's position in minusButtons is also the index of its panel and canvas,
			// which only holds while the three lists stay aligned.
			int index = minusButtons.indexOf(source);
			minusButtons.remove(index);
			panels.remove(index);
			tokenCanvases.remove(index);
			relayoutCanvasGrid(panels, canvasPane, frame, TokenBuilder.GRID_WIDTH);
		}
	};
	
	protected boolean undoEnabled = false;
	protected User user = new User();
	
	// constructor that creates the user interface
	public TokenBuilder() {
		
		// screen resolution is dots per inch. here we set the scale so that we work in mm.
		int pixelsPerInch = Toolkit.getDefaultToolkit().getScreenResolution();
		// Converts dots per inch to pixels per millimeter, e.g. 96 dpi gives 96/25.4 ≈ 3.78 px/mm;
		// dividing a pixel length by this yields millimeters.
		screenResolution = pixelsPerInch/25.4;
		
		// create the user interface
		JComponent mainPane = new JPanel();
		mainPane.setLayout(new BorderLayout());
		mainPane.add(canvasPane, BorderLayout.CENTER);

		// the tokens are laid out in the main pane, which might be scrollable.
		JScrollPane scrollPane = new JScrollPane(mainPane);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		scrollPane.setPreferredSize(new Dimension(1600,900));
		frame.setContentPane(scrollPane);
		frame.setLocation(50, 50);
		
		JPanel flowPanel = new JPanel(new FlowLayout());
		mainPane.add(flowPanel, BorderLayout.NORTH);
		
		JButton openSVG = new JButton("Open SVG files");
		customized(openSVG);
		flowPanel.add(openSVG);
		openSVG.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser(".");
				chooser.setMultiSelectionEnabled(true);
				FileNameExtensionFilter filter = new FileNameExtensionFilter("SVG Images", "svg");
				chooser.setFileFilter(filter);
				int returnVal = chooser.showOpenDialog(frame);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File[] selectedFiles = chooser.getSelectedFiles();
					for (int i = 0; i<selectedFiles.length; i++) {
						// create the panel that will contain the token canvas and some buttons
						JPanel panelTokenCanvas = new JPanel();
						panelTokenCanvas.setLayout(new BorderLayout());
						panels.add(panelTokenCanvas);
						panelTokenCanvas.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
	
						// create the token canvas
						TokenCanvas canvas = new TokenCanvas(TokenBuilder.this, panelTokenCanvas, 400, 300);
						canvas.loadSVGFile(selectedFiles[i]);
						tokenCanvases.add(canvas);
						panelTokenCanvas.add(canvas);
						
						JButton minus = new JButton("-");
						customized(minus);
						
						// the minus button goes below it.
						JPanel flowPanel = new JPanel(new FlowLayout());
						flowPanel.add(minus);
						panelTokenCanvas.add(flowPanel, BorderLayout.SOUTH);
						
						// minus button deletes the token canvas.
						minusButtons.add(minus);
						minus.addActionListener(actionListenerMinusButton);						

					}
					
					relayoutCanvasGrid(panels, canvasPane, frame, TokenBuilder.GRID_WIDTH);
				}
			}
		});
		
		JButton openWorkspace = new JButton("Open workspace");
		customized(openWorkspace);
		flowPanel.add(openWorkspace);
		openWorkspace.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				int returnVal = fc.showOpenDialog(frame);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = fc.getSelectedFile();
					openWorkspace(file);
				}

			}
		});
		
		
		// plus button adds a token canvas.
		JButton plus = new JButton("+");
		customized(plus);
		flowPanel.add(plus);
		plus.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// create the panel that will contain the token canvas and some buttons
				JPanel panelTokenCanvas = new JPanel();
				panelTokenCanvas.setLayout(new BorderLayout());
				panels.add(panelTokenCanvas);
				panelTokenCanvas.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
				
				// create the token canvas.
				TokenCanvas canvas = new TokenCanvas(TokenBuilder.this, panelTokenCanvas, 400, 300);
				tokenCanvases.add(canvas);
				panelTokenCanvas.add(canvas);
				
				JButton minus = new JButton("-");
				customized(minus);

				// the minus button goes below it.
				JPanel flowPanel = new JPanel(new FlowLayout());
				flowPanel.add(minus);
				panelTokenCanvas.add(flowPanel, BorderLayout.SOUTH);
				
				// minus button deletes the token canvas.
				minusButtons.add(minus);
				minus.addActionListener(actionListenerMinusButton);

				relayoutCanvasGrid(panels, canvasPane, frame, TokenBuilder.GRID_WIDTH);
			}
		});
		
		JPanel emptyPanel = new JPanel();
		emptyPanel.setPreferredSize(new Dimension(200, (int)emptyPanel.getPreferredSize().getHeight()));
		flowPanel.add(emptyPanel);
		
		JButton saveWorkspace = new JButton("Save workspace");
		customized(saveWorkspace);
		flowPanel.add(saveWorkspace);
		saveWorkspace.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				int returnVal = fc.showSaveDialog(frame);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = fc.getSelectedFile();
					try {
						PrintWriter pw = new PrintWriter(file);
						// The first line is the canvas count; openWorkspace reads it back before
						// letting each canvas read its own part, so saveCanvas and loadSavedCanvas
						// must write and read the same lines in the same order.
						pw.write(tokenCanvases.size()+"\n");
						for (TokenCanvas tokenCanvas : tokenCanvases) {
							tokenCanvas.saveCanvas(pw);
						}
						pw.close();
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
				}
			}
		});

		
		JButton exportSVG = new JButton("Get vector and text descriptions");
		customized(exportSVG);
		flowPanel.add(exportSVG);
		exportSVG.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// a dialog to ask for the name of the set of token templates
				JDialog dialog = new JDialog(frame, "export set of tokens", true);
				dialog.setLocation(frame.getWidth()/2, frame.getHeight()/2);
				dialog.setLayout(new BorderLayout());
				JLabel label = new JLabel("Name for this set of token templates:");
				dialog.add(customized(label), BorderLayout.NORTH);
				
				// The entered name becomes the base of both export files, created relative to the
				// working directory.
				final JTextField textfield = new JTextField("templates");
				dialog.add(customized(textfield), BorderLayout.CENTER);
				
				JButton ok = new JButton("Ok");
				ok.addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						exportAsSVG(frame, tokenCanvases, textfield.getText());
						dialog.dispose();
					}
				});
				ok.requestFocus();
				dialog.add(customized(ok), BorderLayout.SOUTH);
				dialog.pack();
				// The dialog is modal, so this call blocks until Ok disposes it or the user closes
				// it.
				dialog.setVisible(true);
				
			}
		});
		
		frame.pack();
		frame.setVisible(true);
		
		if (undoEnabled) {
			// create the transparent overlay
			TransparentOverlay overlay = new DASTransparentOverlay(screenSize.width, screenSize.height);
			GraphicalUndoManager.getInstance().setOverlay(overlay);
			frame.setGlassPane(overlay);
			overlay.setVisible(true);
			overlay.requestFocus();
			GraphicalUndoManager.getInstance().enableDwellAndSpring();
		} 

	}
	
	/**
	 * Replaces all current canvases with those stored in file, in saved order.
	 */
	public void openWorkspace(File file) {
		
		// The lists are emptied before reading, so if reading fails partway they keep only the
		// canvases read so far, and the grid is not re-laid out.
		minusButtons.clear();
		tokenCanvases.clear();
		panels.clear();
		
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line = br.readLine();
			// A missing or non-numeric first line throws NumberFormatException, which is not
			// caught here.
			int tokenCanvasCount = Integer.parseInt(line);
			for (int i = 0; i<tokenCanvasCount; i++) {
			
				JPanel panelTokenCanvas = new JPanel();
				panelTokenCanvas.setLayout(new BorderLayout());
				panels.add(panelTokenCanvas);
				panelTokenCanvas.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));

				TokenCanvas canvas = new TokenCanvas(TokenBuilder.this, panelTokenCanvas, 400, 300);
				// Each canvas consumes its own lines from the shared reader, leaving it positioned
				// at the next canvas.
				canvas.loadSavedCanvas(br);
				tokenCanvases.add(canvas);
				panelTokenCanvas.add(canvas);

				JButton minus = new JButton("-");
				customized(minus);

				// the minus button goes below it.
				JPanel flowPanel = new JPanel(new FlowLayout());
				flowPanel.add(minus);
				panelTokenCanvas.add(flowPanel, BorderLayout.SOUTH);

				// minus button deletes the token canvas.
				minusButtons.add(minus);
				minus.addActionListener(actionListenerMinusButton);
			}

			relayoutCanvasGrid(panels, canvasPane, frame, TokenBuilder.GRID_WIDTH);

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	}
	
	/**
	 * Returns its argument so styling can be applied inline inside add calls.
	 */
	public static JComponent customized(JComponent component) {
		component.setBackground(Color.WHITE);
		component.setForeground(Color.DARK_GRAY);
		component.setFont(new Font("verdana", Font.PLAIN, 10));
		return component;
	}
	
	/**
	 * Rebuilds parent as a grid with gridWidth columns and as many rows as needed, then repacks
	 * the frame to fit.
	 */
	public static void relayoutCanvasGrid(ArrayList<JPanel> canvasPanels, JComponent parent, JFrame frame, int gridWidth) {
		
		parent.removeAll();
		if (canvasPanels.size() != 0) {
			int gridHeight = canvasPanels.size()/gridWidth;
			// Rounds the row count up, e.g. 5 panels in 2 columns need 3 rows.
			if (canvasPanels.size()%gridWidth != 0) gridHeight++;
			parent.setLayout(new GridLayout(gridHeight, gridWidth));
			for (int i=0; i<canvasPanels.size(); ++i) {
				parent.add(canvasPanels.get(i));
			}
		}
		else {
			// With no panels there is nothing to lay out, so a single empty panel is placed
			// instead.
			parent.setLayout(null);
			parent.add(new JPanel());
		}
		
		parent.repaint();
		frame.invalidate();
		frame.pack();
		frame.setVisible(true);
		
	}
	
	/**
	 * Save an SVG file containing all the tokens together in a regular grid
	 * together with a TXT file containing, for each token, its name, the notch positions
	 * and the outline coordinates (ie. a list of (x,y) pairs).
	 */
	public static void exportAsSVG(JFrame frame, ArrayList<TokenCanvas> tokens, String tokensSheetName) {
		
		File outputFileSVG = new File(tokensSheetName+".svg");
		File outputFileTXT = new File(tokensSheetName+".txt");

		int docWidthinMM = 210;
		int docHeightinMM = 297;
		
		try {
			
			// write in SVG file
			PrintWriter pwSVG = new PrintWriter(outputFileSVG);
			pwSVG.write("<?xml version=\"1.0\" standalone=\"no\"?>\n");
			pwSVG.write("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n");
			pwSVG.write("<svg width=\""+docWidthinMM+"mm\" height=\""+docHeightinMM+"mm\" version=\"1.1\" viewBox=\"0 0 "+docWidthinMM+" "+docHeightinMM+"\" " + "xmlns=\"http://www.w3.org/2000/svg\">\n");

			// write in TXT file
			PrintWriter pwTXT = new PrintWriter(outputFileTXT);

			// Six slots are needed because currentSegment can fill up to three points for a cubic
			// segment.
			double[] coords = new double[6];
			
			// find the maximum side length of the tokens
			int maxTokenSide = Integer.MIN_VALUE;
			for (int i=0; i<tokens.size(); ++i) {
				TokenCanvas tokenCanvas = tokens.get(i);
				CPolyLine outline = tokenCanvas.tokenWithNotches;
				int wMm = (int)((outline.getMaxX()-outline.getMinX())/tokenCanvas.screenResolution);
				int hMm = (int)((outline.getMaxY()-outline.getMinY())/tokenCanvas.screenResolution);
				maxTokenSide = Math.max(maxTokenSide, wMm);
				maxTokenSide = Math.max(maxTokenSide, hMm);
			}

			// cellSide is MM
			int cellSide = maxTokenSide;
			// E.g. a largest side of 60 mm gives 210/60 = 3 cells per row on an A4-sized sheet.
			int cellsPerLine = docWidthinMM / cellSide;

			for (int i=0; i<tokens.size(); ++i) {
				TokenCanvas tokenCanvas = tokens.get(i);
				if (tokenCanvas.allTemplatePointsDefined() == false) {
					JOptionPane.showMessageDialog(frame, tokenCanvas.tokenNameTF.getText()+" is not exported. The location of each notch should be set before export.");
					continue;
				}
				// Each TXT record is: name, 3, the x,y of each drawable notch in thumb, middle,
				// index order, then 0,0, then the outline points without notches; all values are
				// millimeters relative to the token center.
				pwTXT.write(tokenCanvas.tokenNameTF.getText()+","+3);
				ArrayList<CShape> fingers = new ArrayList<CShape>();
				if (tokenCanvas.thumb.isDrawable() == true) {
					fingers.add(tokenCanvas.thumb);
				}
				if (tokenCanvas.middle.isDrawable() == true) {
					fingers.add(tokenCanvas.middle);
				}
				if (tokenCanvas.index.isDrawable() == true) {
					fingers.add(tokenCanvas.index);
				}
				if (fingers.size() < 3) {
					System.err.println("token "+tokenCanvas.tokenNameTF.getText()+" has only "+fingers.size()+" notches. It should have three.");
				}
				// compute the token center (x,y) coordinates so that we center relative notch positions near zero
				Rectangle2D bounds = tokenCanvas.tokenWithNotches.getAbsShape().getBounds2D();
				double xCenter = bounds.getMinX()+bounds.getWidth()/2.0;
				double yCenter = bounds.getMinY()+bounds.getHeight()/2.0;
				for (CShape fingerShape : fingers) {
					TokenCanvas.FingerTag fingerTag = TokenCanvas.getFingerTag(fingerShape);
					// the coordinates are in millimeters.
					pwTXT.write(","+(fingerTag.notchTemplatePointCoords.getX()-xCenter)/tokenCanvas.screenResolution+","+(fingerTag.notchTemplatePointCoords.getY()-yCenter)/tokenCanvas.screenResolution);
				}
				pwTXT.write(","+0+","+0);
				PathIterator pi = tokenCanvas.tokenWithoutNotches.getAbsShape().getPathIterator(null);
				while (pi.isDone() == false) {
					pi.currentSegment(coords);
					pwTXT.write(","+ (coords[0]-xCenter)/tokenCanvas.screenResolution + "," + (coords[1]-yCenter)/tokenCanvas.screenResolution);
					pi.next();
				}

				// The cell index uses i, so a token skipped for undefined notches leaves its cell
				// empty; e.g. with 3 cells per row and a 60 mm cell, i = 4 gives a center at (90,
				// 90) mm.
				int dx = (i%cellsPerLine)*cellSide + cellSide/2;
				int dy = (i/cellsPerLine)*cellSide + cellSide/2;

				// The token's CSS is emitted before its paths so the style attributes written
				// below can refer to it.
				pwSVG.write("<style type=\"text/css\"> "+tokenCanvas.cssClass+"</style>");
				
				// SVG files can only stroke a set of lines with the same style, so eventually
				// we may need to draw several polylines.
				for (int cpt=0; cpt<tokenCanvas.allCShapes.size(); ++cpt) {
					CShape csh = tokenCanvas.allCShapes.get(cpt);
					// The finger notches are cut out of each drawn shape so the exported artwork
					// matches the notched outline.
					Shape sh = TokenCanvas.subtract(csh, tokenCanvas.getFingers());
					// Flattening turns curves into straight segments with a tolerance of 0.1
					// pixels, so only move, line and close segments are expected below.
					FlatteningPathIterator pathIterator = new FlatteningPathIterator(sh.getPathIterator(new AffineTransform()), 0.1);
					pwSVG.write("<path "+tokenCanvas.allSVGStyles.get(cpt)+" d=\"");
					while (pathIterator.isDone() == false) {
						int type = pathIterator.currentSegment(coords);
						// Points are shifted to the token center, scaled from pixels to
						// millimeters, then moved to the center of the token's cell.
						double x = dx + (coords[0]-xCenter)/tokenCanvas.screenResolution;
						double y = dy + (coords[1]-yCenter)/tokenCanvas.screenResolution;
						if (type == PathIterator.SEG_CLOSE) {
							pwSVG.write("Z ");
						}
						else if (type == PathIterator.SEG_MOVETO) {
							pwSVG.write("M"+x+" "+y+" ");
						}
						else if (type == PathIterator.SEG_LINETO) {
							pwSVG.write("L"+x+" "+y+" ");
						}
						else {
							System.err.println("unexpected segment type "+type);
						}
						pathIterator.next();
					}
					pwSVG.write("\"/>\n");
					// Each style path also ends a line in the TXT file, so a token's TXT output
					// spans one newline per path plus one for the guide.
					pwTXT.write("\n");
				}
			
				// this polyline is fill="none" always. Else it would replace the new body shape on top.
				// also we don't care about the POLYLINE's style (even if we could have stored it)
				// because it does not matter: it's just a GUIDE to be cut or folded.
				pwSVG.write("<path fill=\"none\" stroke=\"#000000\" d=\"");
				pi = tokenCanvas.tokenWithNotches.getAbsShape().getPathIterator(null);
				while (pi.isDone() == false) {
					int type = pi.currentSegment(coords);
					double x = dx + (coords[0]-xCenter)/tokenCanvas.screenResolution;
					double y = dy + (coords[1]-yCenter)/tokenCanvas.screenResolution;
					if (type == PathIterator.SEG_CLOSE) {
						pwSVG.write("Z ");
					}
					else if (type == PathIterator.SEG_MOVETO) {
						pwSVG.write("M"+x+" "+y+" ");
					}
					else if (type == PathIterator.SEG_LINETO) {
						pwSVG.write("L"+x+" "+y+" ");
					}
					else {
						System.err.println("unexpected segment type "+type);
					}
					pi.next();
				}
				pwSVG.write("\"/>\n");
				pwTXT.write("\n");
			}
			
			pwSVG.write("</svg>\n");
			pwSVG.close();
			pwTXT.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}		
		
		
	}

	
	/**
	 * Gives focus to canvas and removes it from every other canvas; if canvas is not in the list,
	 * none keeps focus.
	 */
	public void updateFocus(TokenCanvas canvas) {
		for (Iterator<TokenCanvas> iterator = tokenCanvases.iterator(); iterator.hasNext();) {
			TokenCanvas c = iterator.next();
			if (c == canvas)
				c.hasFocus(true);
			else
				c.hasFocus(false);
		}
	}

	/**
	 * Launch the token builder for a given directory of SVG files.
	 */
	public static void main( String[] args ) {
		TokenBuilder tb = new TokenBuilder();
		for (int i=0; i<args.length; ++i) System.out.println("args["+i+"]:"+args[i]);
				
		// if there are at least two arguments, the second one is the grid width.
		if (args.length >= 2) {
			String gridWidth = args[1];
			// GRID_WIDTH is set after the window is built, so only layouts performed from here on
			// use it.
			GRID_WIDTH = Integer.parseInt(gridWidth);
		}
		
		// if there is at least one argument, the first one is the name of the directory
		// containing the token SVG files.
		if (args.length >= 1) {
			String dirname = args[0];
			File dir = new File(dirname);
			if (!dir.isDirectory()) {
				System.out.println("directory "+dir+" does not exist.");
			}
			else {
				// listFiles gives no guaranteed order, so the grid order of the tokens may differ
				// between runs.
				File[] selectedFiles = dir.listFiles();
				for (int i = 0; i<selectedFiles.length; i++) {
					// Only names ending in ".svg" are loaded; the match is case-sensitive.
					if (!selectedFiles[i].getName().endsWith(".svg")) continue;
					// create the panel that will contain the token canvas and some buttons
					JPanel panelTokenCanvas = new JPanel();
					panelTokenCanvas.setLayout(new BorderLayout());
					tb.panels.add(panelTokenCanvas);
					panelTokenCanvas.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));

					// create the token canvas
					TokenCanvas canvas = new TokenCanvas(tb, panelTokenCanvas, 400, 300);
					canvas.loadSVGFile(selectedFiles[i]);
					tb.tokenCanvases.add(canvas);
					panelTokenCanvas.add(canvas);

					JButton minus = new JButton("-");
					customized(minus);

					// the minus button goes below it.
					JPanel flowPanel = new JPanel(new FlowLayout());
					flowPanel.add(minus);
					panelTokenCanvas.add(flowPanel, BorderLayout.SOUTH);

					// minus button deletes the token canvas.
					tb.minusButtons.add(minus);
					minus.addActionListener(tb.actionListenerMinusButton);						

				}

				relayoutCanvasGrid(tb.panels, tb.canvasPane, tb.frame, TokenBuilder.GRID_WIDTH);
			}
		}
		else {
			// and automatically open the workspace that was saved before.
			File file = new File("default.tokens");
			if (file.exists()) {
				tb.openWorkspace(file);
			}
		}		
		
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ArrayList<TokenCanvas> getTokenCanvases() {
		return tokenCanvases;
	}
	
}
