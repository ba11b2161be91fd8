/*
 * Reads each image in res/frames, copies it into an ARGB buffer, flood-fills from the top-left
 * corner through pixels that match any of a list of colors, and writes the result as a PNG with
 * the same name into res/outframes. The main path uses the queue-based fill; the recursive fills,
 * the filter-based transparency and the Image conversion are alternative helpers that share no
 * state. Filled pixels become fully transparent black.
 */
package bitrate16.FloatingFragment.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import javax.imageio.ImageIO;

public class Replacer {
	public static void main(String[] args) throws IOException {
		// Creates the output directory before any write; if it already exists, mkdir returns false
		// and that result is ignored.
		new File("res/outframes").mkdir();
		final File[] list = new File("res/frames").listFiles();
		
		for (int i = 0; i < list.length; i++) {
			final BufferedImage image = ImageIO.read(list[i]);
			// ImageIO.read returns null when no installed reader recognizes the file, so non-image
			// entries are skipped.
			if (image == null)
				continue;
			
			// The copy has an alpha channel, so the transparent replacement color survives even
			// when the source format has none.
			final BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
	
			final Graphics2D g = newImage.createGraphics();
				
			g.drawImage(image, 0, 0, null);
			
			g.dispose();
			
			// The first two entries are the source's own pixels at (0,0) and (1,1), so the seed at
			// (0,0) always matches and the fill always starts. The replacement value is 0, which
			// is transparent black.
			multipleIterationFloodFill(newImage,
					new int[] { image.getRGB(0, 0), 
							image.getRGB(1, 1), 
							-2556673,
							-206593,
							-2565889,
							-2565974,
							-4934486 },
					new Color(0, 0, 0, 0).getRGB(), 0, 0);
			
			ImageIO.write(newImage, "PNG", new File("res/outframes", list[i].getName()));
		}
	}
	
	/**
	 * Each pixel is recolored before its four neighbours are visited, so it stops matching and is
	 * not revisited, provided replacementColor differs from color. Recursion depth grows with the
	 * size of the region.
	 */
	public static void floodFill(BufferedImage image, int color, int replacementColor, int x, int y) {
		if (image.getRGB(x, y) == color){
			image.setRGB(x, y, replacementColor);
			if (x - 1 >= 0)
				floodFill(image, color, replacementColor, x - 1, y);
			if (x + 1 < image.getWidth())
				floodFill(image, color, replacementColor, x + 1, y);
			if (y - 1 >= 0)
				floodFill(image, color, replacementColor, x, y - 1);
			if (y + 1 < image.getHeight())
				floodFill(image, color, replacementColor, x, y + 1);
		}
	}
	
	public static void floodFill2(BufferedImage image, int color, int replacementColor, int x, int y, int maxDist) {
		// Subtracts the packed ints and then reads each byte of the difference. For example, a
		// pixel 0xFF000010 against color 0xFF000000 gives dColor 0x10, so r is 16, the other bytes
		// are 0 and dist is 16.
		int dColor = image.getRGB(x, y) - color;
		int r  = dColor & 0xFF;
		int g  = (dColor>>8) & 0xFF;
		int b  = (dColor>>16) & 0xFF;
		int a  = (dColor>>24) & 0xFF;
		int dist = (int)Math.sqrt(r * r + g * g + b * b + a * a);
		
		if (dist <= maxDist){
			image.setRGB(x, y, replacementColor);
			if (x - 1 >= 0)
				floodFill2(image, color, replacementColor, x - 1, y, maxDist);
			if (x + 1 < image.getWidth())
				floodFill2(image, color, replacementColor, x + 1, y, maxDist);
			if (y - 1 >= 0)
				floodFill2(image, color, replacementColor, x, y - 1, maxDist);
			if (y + 1 < image.getHeight())
				floodFill2(image, color, replacementColor, x, y + 1, maxDist);
		}
	}
	
	/**
	 * A pixel stops matching only once it is recolored, so replacementColor must not appear in
	 * colors.
	 */
	public static void multipleFloodFill(BufferedImage image, int[] colors, int replacementColor, int x, int y) {
		boolean match = false;
		for (int i = 0; i < colors.length; i++)
			if (image.getRGB(x, y) == colors[i]) {
				match = true;
				break;
			}
	
		if (match){
			image.setRGB(x, y, replacementColor);
			if (x - 1 >= 0)
				multipleFloodFill(image, colors, replacementColor, x - 1, y);
			if (x + 1 < image.getWidth())
				multipleFloodFill(image, colors, replacementColor, x + 1, y);
			if (y - 1 >= 0)
				multipleFloodFill(image, colors, replacementColor, x, y - 1);
			if (y + 1 < image.getHeight())
				multipleFloodFill(image, colors, replacementColor, x, y + 1);
		}
	}
	
	/**
	 * Does a linear scan; an empty array never matches.
	 */
	public static boolean match(int color, int[] colors) {
		boolean match = false;
		for (int k = 0; k < colors.length; k++)
			if (color == colors[k]) {
				match = true;
				break;
			}
		return match;
	}
	
	/**
	 * Works breadth-first with a queue instead of recursion. Visits are tracked in painted,
	 * indexed [y][x], so each pixel is filled at most once even when the replacement color is in
	 * colors.
	 */
	public static void multipleIterationFloodFill(BufferedImage image, int[] colors, int replacementColor, int x, int y) {
		boolean[][] painted = new boolean[image.getHeight()][image.getWidth()];
		
		if (match(image.getRGB(x, y), colors)){
			Queue<Point> queue = new LinkedList<>();
			queue.add(new Point(x, y));
			while(!queue.isEmpty()) {
				Point p = queue.remove();
				// Neighbours are queued without bounds checks and are discarded here when they are
				// removed.
				if (p.x >=0 && p.x < image.getWidth() && p.y >= 0 && p.y < image.getHeight())
					if (!painted[p.y][p.x])
						if (match(image.getRGB(p.x, p.y), colors)) {
							painted[p.y][p.x] = true;
							image.setRGB(p.x, p.y, replacementColor);
							queue.add(new Point(p.x +1, p.y));
							queue.add(new Point(p.x -1, p.y));
							queue.add(new Point(p.x, p.y +1));
							queue.add(new Point(p.x, p.y -1));
						}
			}
		} else
			return;
	}
	
	private static Image makeColorTransparent(BufferedImage im, final Color color, int tolerance) {
	    int temp = 0;
	    // Takes tolerance percent of 0xFF000000 as a signed int. For example, 50 gives -8388608,
	    // whose absolute value is 0x00800000; 100 gives 0x01000000.
	    if (tolerance >= 0 && tolerance <= 100)
	    	temp = (tolerance * 0xFF000000) / 100;
	    else {
	    	System.err.println("The tolerance is a percentage, so the value has to be between 0 and 100.");
	    	temp = 0x00000000;
	    }
	    final int toleranceRGB = Math.abs(temp);

	    ImageFilter filter = new RGBImageFilter() {
	        //alpha must be set to 0xff in this case, because it's where the opaque is stored
	        public int markerRGBFrom = (color.getRGB() | 0xFF000000) - toleranceRGB;
	        public int markerRGBTo = (color.getRGB() | 0xFF000000) + toleranceRGB;

	        public final int filterRGB(int x, int y, int rgb) {
	                //alpha must be set to 0xff for the | operation to take place
	            if ((rgb | 0xFF000000) >= markerRGBFrom && (rgb | 0xFF000000) <= markerRGBTo) {
	                //mask of alpha and return the new rgb
	                return 0x00FFFFFF & rgb;
	            } else {
	                //nothing to do
	                return rgb;
	            }
	        }
	    };

	    // The filter runs when the returned Image is produced, and the result is not a
	    // BufferedImage; toBufferedImage converts it.
	    ImageProducer ip = new FilteredImageSource(im.getSource(), filter);
	    return Toolkit.getDefaultToolkit().createImage(ip);
	}
	
	public static BufferedImage toBufferedImage(Image img)
    {
        // A BufferedImage is returned as the same instance; any other Image is drawn into a new
        // ARGB copy.
        if (img instanceof BufferedImage)
        {
            return (BufferedImage) img;
        }

        // Create a buffered image with transparency
        BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

        // Draw the image on to the buffered image
        Graphics2D bGr = bimage.createGraphics();
        bGr.drawImage(img, 0, 0, null);
        bGr.dispose();

        // Return the buffered image
        return bimage;
    }
}
