/*
 * Shows the points of one template, read from the first line of oneTemplate.txt, in a window. The
 * line's comma-separated millimetre coordinates are scaled to pixels with the screen resolution.
 * Each point is then drawn as a small dot on a 400 by 400 canvas: red for the three fingers, green
 * for the center and black for the rest.
 */
package fr.weldalor.hcc.ilda.tokenBuilder;

import fr.weldalor.swingstates.canvas.Canvas;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFrame;

/**
 * Loads a template from text file and displays it on screen.
 *
 */

public class CheckTextTemplates {
	
	public static void main(String[] args){
		JFrame frame = new JFrame("check");
		Canvas canvas = new Canvas(400,400);
		// load text
        File file = new File("oneTemplate.txt");

        // Warning, works for mm by default, convert to pixels.
		int pixelsPerInch = Toolkit.getDefaultToolkit().getScreenResolution();
		// 1/25.4 inches = 1 mm
		double screenResolution = pixelsPerInch/25.4;

		// screenResolution is pixels per millimetre: at 96 dpi, 96 / 25.4 ≈ 3.78, so 10 mm becomes
		// about 37.8 px.
		//use buffering, reading one line at a time
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {

			String line = br.readLine();
			// Fields: 0 is the name and 1 is printed with it; 2 to 9 hold the three fingers and
			// the center as x,y pairs; every later pair is an extra point. An empty file gives a
			// null line and fails here.
			String[] parts = line.split(",");
			String tokenName = parts[0];
			System.out.println(tokenName + "," + parts[1]);
			// read finger
			Point2D finger1 = new Point2D.Double(
					Double.parseDouble(parts[2]) * screenResolution, 
					Double.parseDouble(parts[3]) * screenResolution);
			Point2D finger2 = new Point2D.Double(
					Double.parseDouble(parts[4]) * screenResolution, 
					Double.parseDouble(parts[5]) * screenResolution);
			Point2D finger3 = new Point2D.Double(
					Double.parseDouble(parts[6]) * screenResolution, 
					Double.parseDouble(parts[7]) * screenResolution);
			// read intentional point
			Point2D center = new Point2D.Double(
					Double.parseDouble(parts[8]) * screenResolution, 
					Double.parseDouble(parts[9]) * screenResolution);
			// Display these points.
			Point2D pix = finger1;
			// Each dot is a 2 by 2 ellipse whose corner is offset by 1, so it is centred on the
			// point.
			canvas.newEllipse(pix.getX()-1, pix.getY()-1, 2, 2).setFillPaint(Color.RED).setOutlinePaint(Color.RED).setAntialiased(true);

			pix = finger2;
			canvas.newEllipse(pix.getX()-1, pix.getY()-1, 2, 2).setFillPaint(Color.RED).setOutlinePaint(Color.RED).setAntialiased(true);

			pix = finger3;
			canvas.newEllipse(pix.getX()-1, pix.getY()-1, 2, 2).setFillPaint(Color.RED).setOutlinePaint(Color.RED).setAntialiased(true);
			
			pix = center;
			canvas.newEllipse(pix.getX()-1, pix.getY()-1, 2, 2).setFillPaint(Color.GREEN).setOutlinePaint(Color.GREEN).setAntialiased(true);

			// Reads the remaining values two at a time, so a line with 14 fields adds two black
			// points, from indices 10 and 11 and from 12 and 13.
			for(int i = 10; i < parts.length; i+=2){
				Point2D point = new Point2D.Double(
						Double.parseDouble(parts[i]) * screenResolution, 
						Double.parseDouble(parts[i+1]) * screenResolution);

				canvas.newEllipse(point.getX()-1, point.getY()-1, 2, 2).setFillPaint(Color.BLACK).setOutlinePaint(Color.BLACK).setAntialiased(true);
			}

		} catch (FileNotFoundException e) {
			// Errors are only printed; the window still opens with whatever dots were drawn before
			// the failure.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


		

		// Shifts the drawing so template coordinate (0, 0) shows at the middle of the 400 by 400
		// canvas.
		canvas.translateBy(200, 200);
		frame.getContentPane().add(canvas);
		frame.pack();
		frame.setVisible(true);
		
	}

}
