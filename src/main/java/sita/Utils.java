/*
 * Shared static helpers for the Swing annotation tool. They cover timestamp strings, placing
 * dialogs on screen, switching the cursor, modal error and warning dialogs, and Escape-key and
 * OK/Cancel wiring for dialogs. They also scale points, values and rectangles by an after/before
 * ratio, strip single characters out of brackets, count lines in a text buffer, and copy or delete
 * directory trees. Error display passes the exception to Logger.writeLog and shows the text it
 * returns, while copyDirectory only logs its failures. Every scaling helper leaves its input
 * unchanged when before or after is not positive or when the two are equal.
 */
package sita;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.sanskritlibrary.IOAssistance;

public class Utils {
    /**
     * Uses a 24-hour clock with seconds; getDateTime builds its own underscore-separated pattern
     * instead.
     */
    private static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
	
	// Get the current system time
    public static String now() {
	    // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
	    // threads.
	    Calendar cal = Calendar.getInstance();
	    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
	    return sdf.format(cal.getTime());
    }
	
	public static void centerScreen(JDialog dlg) {
	    Dimension dim = dlg.getToolkit().getScreenSize();
	    Rectangle abounds = dlg.getBounds();
	    // Centers from the dialog's current bounds, so it must be called after the size is set; a
	    // 1920x1080 screen and a 600x200 dialog give (660, 440).
	    dlg.setLocation((dim.width - abounds.width) / 2, (dim.height - abounds.height) / 2);
	}
	
	public static void upperRightScreen(JDialog dlg) {
	    Dimension dim = dlg.getToolkit().getScreenSize();
	    Rectangle abounds = dlg.getBounds();
	    // Puts the right edge flush with the screen's right edge and the top at y=0; a 1920-wide
	    // screen and a 320-wide dialog give x=1600.
	    dlg.setLocation(dim.width - abounds.width, 0);
	}
	
	static void displayWaitCursor(Component cmp) {
        Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
        cmp.setCursor(hourglassCursor);
	}
	
	static void displayDefaultCursor(Component cmp) {
		Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
		cmp.setCursor(normalCursor);
	}
	
	public static boolean isTiffFile(String filename) {
		// The match is case-sensitive and checks only this exact suffix, so "a.TIFF" and "a.tif"
		// return false.
		return filename.endsWith(".tiff");
	}
	
	static int computeHeight(int width, BufferedImage image) {
		// Keeps the aspect ratio; the double division stops the ratio truncating to an integer,
		// e.g. width 300 on a 1200x1600 image gives 300 * 1.333 = 400, and the final cast
		// truncates toward zero.
		return (int)(width * ((double)image.getHeight() / image.getWidth()));
	}
	
	public static void displayError(Exception ex) {
		ErrorDialog dlg = new ErrorDialog();
		_displayError(dlg, ex);
	}
	
	public static void displayError(String error) {
		// Wraps the text in an Exception so it goes through the same logging and dialog path.
		displayError(new Exception(error));
	}
	
	private static void _displayError(ErrorDialog dlg, Exception ex) {
		displayDefaultCursor(dlg);
		// The exception is logged before the dialog is built, and the returned text is what the
		// user sees.
		String s = Logger.writeLog(ex);
		dlg.setTitle("An error occurred");
		dlg.getInsets().set(20,20,20,20);
		dlg.setLayout(new BorderLayout());
		// Wrapping the text in html lets the JLabel wrap long messages inside the 600-pixel-wide
		// dialog.
		JLabel message = new JLabel(String.format("<html>%s</html>", s));
		message.setVerticalAlignment(SwingConstants.TOP);
		dlg.add(message, BorderLayout.CENTER);
		// A second, red label sits in the SOUTH slot below the message and asks the user to send
		// the log file.
		message = new JLabel("<html>Please email log.txt to support@annotator.example with a description of what you were doing just before this message appeared.</html>");
		message.setForeground(Color.red);
		message.setVerticalAlignment(SwingConstants.TOP);
		dlg.add(message, BorderLayout.SOUTH);
		dlg.setBounds(0, 0, 600, 200);
		Utils.centerScreen(dlg);
		dlg.setVisible(true);
		dlg.setModal(true);
	}
	
	// This method displays a warning message in a scrollable modal dialog, using a JLabel.
	public static void displayWarning(String msg) {
		JDialog dlg = new JDialog();
		Utils.setEscapeKeyListener(dlg);
		msg = msg.replaceAll("/", "&#47;"); // slashes are escaped for the HTML label
		dlg.getInsets().set(20,20,20,20);
		dlg.setLayout(new BorderLayout());
		JLabel message = new JLabel(String.format("<html>%s</html>", msg));
		message.setVerticalAlignment(SwingConstants.TOP);
		message.setHorizontalAlignment(SwingConstants.LEFT);

        JPanel messagePanel = new JPanel();
        messagePanel.add(message);

        JScrollPane messageScrollPane = new JScrollPane(messagePanel);
        // Long messages scroll inside this fixed area instead of growing the dialog.
        messageScrollPane.setPreferredSize(new Dimension(550, 250));
		dlg.add(messageScrollPane, BorderLayout.CENTER);
		dlg.setBounds(0, 0, 600, 300);
		Utils.centerScreen(dlg);
		// Modal is set before setVisible, so setVisible blocks the caller until the dialog is
		// hidden, for example by Escape.
		dlg.setModal(true);
		dlg.setAlwaysOnTop(true);
		dlg.setVisible(true);
	}
 
	/**
	 * Replaces each start brace, one character, end brace triple with that character and keeps
	 * every other brace, e.g. "a[b]c" becomes "abc" but "[bc]" stays as it is; any startBrace
	 * other than '[' or '{' returns null.
	 */
	public static String removeBraces(String line, char startBrace) {
		char endBrace;
		if(startBrace == '[') {
			endBrace = ']';
		}
		else if(startBrace == '{') {
			endBrace = '}';
		}
		else
			return null;
		StringBuilder sb = new StringBuilder();
		int len = line.length();
		for(int i = 0; i < len; i++) {
			char ch = line.charAt(i);
			if(ch == startBrace) {
				// The i + 2 < len test keeps the lookahead inside the string, and i += 2 together
				// with the loop increment skips the whole triple.
				if(i + 2 < len && line.charAt(i + 2) == endBrace) {
					sb.append(line.charAt(i + 1));
					i += 2;
				}
				else {
					sb.append(ch);
				}
			}
			else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	public static String displayRect(Rectangle r) {
		return String.format("x=%d, y=%d, width=%d, height=%d",
					(int)r.getX(),
					(int)r.getY(),
					(int)r.getWidth(),
					(int)r.getHeight());
	}
	
	/**
	 * Writes the scaled, rounded coordinates into pt2 and leaves pt untouched; when the guard
	 * returns early, pt2 keeps its old values and is not copied from pt. For example, (100,50)
	 * with before 200 and after 300 gives (150,75).
	 */
	public static void adjustPoint(Point pt, Point pt2, int before, int after) {
		if(before <= 0 || after <= 0 || before == after)
			return;
		double adjustment = (double)after / (double)before;
		pt2.x = (int)Math.round(pt.x * adjustment);
		pt2.y = (int)Math.round(pt.y * adjustment);
	}
	
	/**
	 * Scales pt in place; unlike the Point overload there is no Math.round step here.
	 */
	public static void adjustPoint(PrecisePoint pt, int before, int after) {
		if(before <= 0 || after <= 0 || before == after)
			return;
		double adjustment = (double)after / (double)before;
		pt.x *= adjustment;
		pt.y *= adjustment;
	}
	
	/**
	 * With value 7, before 3 and after 2, the result is 7 * 0.667 = 4.67, which rounds to 5.
	 */
	public static int adjustValue(int value, int before, int after) {
		if(before <= 0 || after <= 0 || before == after)
			return(value);
		double adjustment = (double)after / (double)before;
		return (int)Math.round(value * adjustment);
	}
	
	public static void adjustRectangle(Rectangle r, int before, int after) {
		if(before > 0 && after > 0 && before != after) {
			// A field equal to -1 is left as -1 rather than scaled, and each other field is
			// rounded on its own.
			if(r.x != -1)
				r.x = adjustValue(r.x, before, after);
			if(r.y != -1)
				r.y = adjustValue(r.y, before, after);
			if(r.width != -1)
				r.width = adjustValue(r.width, before, after);
			if(r.height != -1)
				r.height = adjustValue(r.height, before, after);
		}
	}
	
	// Writes the image, scaled to the given size, to image.jpg
	public static void saveImage(Image im, int width, int height) {
		// drawImage with an explicit width and height scales im to fill the whole RGB buffer that
		// is then encoded.
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = bi.getGraphics();
		g.drawImage(im, 0, 0, width, height, null);		
		// The relative path writes image.jpg in the working directory and overwrites any earlier
		// one; write failures go to the error dialog.
		try (FileOutputStream out = new FileOutputStream("image.jpg")) {
			ImageIO.write(bi, "jpg", out);
		}
		catch(IOException ex) {
			Utils.displayError(ex);
		}
	}
	
	/**
	 * Adds OK ("okay") and Cancel ("cancel") buttons at the bottom of the dialog. OK is the
	 * default button, so Enter confirms.
	 */
	public static void addOkayCancelButtons(JDialog dlg, ActionListener listener) {
		JPanel buttonPanel = new JPanel();
		// Both buttons share the one listener, which must tell them apart by the action commands
		// "okay" and "cancel".
		for (String[] b : new String[][] {{"OK", "okay"}, {"Cancel", "cancel"}}) {
			JButton button = new JButton(b[0]);
			button.addActionListener(listener);
			button.setActionCommand(b[1]);
			buttonPanel.add(button);
		}
		// Component 0 is the OK button because it was added first.
		dlg.getRootPane().setDefaultButton((JButton) buttonPanel.getComponent(0));
		dlg.add(buttonPanel, BorderLayout.SOUTH);
	}

	public static void setEscapeKeyListener(JDialog dlg) {
		// Create a KeyStroke for the Escape key and an ActionListener to receive the escape.
	    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	    // Escape only hides the dialog and does not dispose it, so the same dialog can be shown
	    // again; on a modal dialog this also ends the blocking setVisible call.
	    ActionListener al = new ActionListener() {
	        public void actionPerformed(ActionEvent actionEvent) {
	            dlg.setVisible(false);
	        }
	    };
	    // Register the ActionListener to listen for the escape key.
	    dlg.getRootPane().registerKeyboardAction(al, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	/**
	 * Returns null when the file can be opened for writing, otherwise the exception's message. A
	 * missing file is created empty and left in place, and an existing file gets an empty append,
	 * so its contents do not change.
	 */
	public static String testWritableFile(String filename) {
		try {
			File f = new File(filename);
			if(!f.exists()) {
				BufferedWriter bw = IOAssistance.openWriter(filename);
				bw.close();
			}
			else {
				IOAssistance.append(filename, "");
			}
			return null;
		}
		catch(Exception ex) {
			return ex.getMessage();
		}
	}
	
	/**
	 * Counts line breaks before index last - 1, treating "\r\n" as one break. For "a\r\nb\nc" with
	 * last 6 it scans indices 0 to 4 and returns 2.
	 */
	public static int getLineNumber(String buffer, int last) {
		int lineno = 0;
		for(int i = 0; i < last - 1; i++) {
			if(buffer.charAt(i) == '\r' || buffer.charAt(i) == '\n') {
				lineno++;
				if(buffer.charAt(i) == '\r' && buffer.charAt(i + 1) == '\n')
					i++;
			}
		}
		return lineno;
	}
	
	/**
	 * Counts breaks before currentPosition, capped at the buffer length, and stores the offset
	 * just after the last break in lineStartOffset[0]. If there is no break the slot is left
	 * untouched, so the caller must set it first; "ab\ncd" with position 4 gives 1 and offset 3.
	 */
	public static int getLineNumber(String buffer, int currentPosition, int[] lineStartOffset) {
		int lineno = 0;
		int len = buffer.length();
		for(int i = 0; i < currentPosition && i < len; i++) {
			if(buffer.charAt(i) == '\r' || buffer.charAt(i) == '\n') {
				lineno++;
				// A "\r" directly before currentPosition counts on its own, because its "\n" lies
				// outside the scanned range.
				if(buffer.charAt(i) == '\r' && i + 1 < currentPosition && buffer.charAt(i + 1) == '\n')
					i++;
				lineStartOffset[0] = i + 1;
			}
		}
		return lineno;
	}

	/**
	 * Copies a file or a whole tree recursively and returns false if any part failed; a target
	 * file that already exists is overwritten.
	 */
	public static boolean copyDirectory(File sourceLocation, File targetLocation) {
	    try {
		    if(sourceLocation.isDirectory()) {
		        if(!targetLocation.exists()) {
		            targetLocation.mkdir();
		        }
		        
		        String[] children = sourceLocation.list();
		        boolean copied = true;
		        for(int i = 0; i < children.length; i++) {
		            // Each nested copy logs its own failure, and the others are still copied.
		            copied &= copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
		        }
		        return copied;
		    }
		    else {
		        // try-with-resources closes both streams even when a read or write throws.
		        try(InputStream in = new FileInputStream(sourceLocation);
		            OutputStream out = new FileOutputStream(targetLocation)) {
		            // Copy the bits from instream to outstream
		            byte[] buf = new byte[1024];
		            int len;
		            // read returns -1 at the end of the stream, which ends the loop.
		            while((len = in.read(buf)) > 0) {
		                out.write(buf, 0, len);
		            }
		        }
		    }
		    return true;
	    }
	    catch(Exception ex) {
	    	// The failure is logged rather than shown, and false tells a recursive caller to
	    	// report failure while still copying the siblings.
	    	Logger.writeLog(ex);
	    	return false;
	    }
	}
    
	/**
	 * Deletes depth-first and stops at the first child that cannot be deleted, leaving the
	 * remaining entries in place; a plain file goes straight to delete.
	 */
	public static boolean deleteDirectory(File dir) {
        if(dir.isDirectory()) {
            String[] children = dir.list();
            for(int i = 0; i < children.length; i++) {
                boolean success = deleteDirectory(new File(dir, children[i]));
                if(!success) {
                    return false;
                }
            }
        }
        return dir.delete(); // The directory is now empty so delete it
    }
    
    public static String getDateTime() {
        // Underscore-separated timestamp with no spaces or colons, unlike now().
        DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date date = new Date();
        return dateFormat.format(date);
    }
    
    public static void displayReviewOnlyWarning() {
		Utils.displayWarning("You are in review only mode. " +
				"Change this in the Annotations menu");
    }
}
