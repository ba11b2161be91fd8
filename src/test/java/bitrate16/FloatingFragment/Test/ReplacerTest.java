/*
 * Tests Replacer by drawing small ARGB images from digit grids, running one Replacer method and
 * comparing each pixel with the expected grid. Each digit indexes PALETTE. Expected and actual
 * images both go through the same getRGB call, so equal arrays mean equal ARGB values. Only the
 * main test uses the file system: it writes PNG frames to res/frames, relative to the working
 * directory, and reads the results from res/outframes.
 */
package bitrate16.FloatingFragment.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

public class ReplacerTest {
	// Digits in the grids below index this palette: 0 fill colour, 1 border (32 away from 0), 2
	// replacement, 3 near colour (5 away from 0), 4 transparent, 5 a colour listed in main.
	private static final int[] PALETTE = { 0xFF000000, 0xFF000020, 0xFFFFFFFF, 0xFF000005, 0, 0xFFD8FCFF };

	// A ring that touches every edge, with a 0 behind the border that meets the ring only diagonally.
	private static final String[] RING = { "00003", "01110", "01010", "01100", "00000" };
	// RING with the ring and the near corner painted.
	private static final String[] RING_FILLED = { "22222", "21112", "21012", "21122", "22222" };

	/**
	 * Width comes from the first row, so all rows must be the same length. A digit outside 0 to 5
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static BufferedImage image(String... rows) {
		final BufferedImage image = new BufferedImage(rows[0].length(), rows.length, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length(); x++)
				image.setRGB(x, y, PALETTE[rows[y].charAt(x) - '0']);
		return image;
	}

	private static void assertPixels(BufferedImage image, String... rows) {
		assertArrayEquals(pixels(image(rows)), pixels(image));
	}

	private static int[] pixels(BufferedImage image) {
		// Passing null makes getRGB allocate the array, and a scan size equal to the width gives
		// row-major order.
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@Test
	public void mainMakesTheBackgroundOfEveryFrameTransparent() throws IOException {
		final File frames = new File("res/frames");
		frames.mkdirs();
		// The background is 0 at (0,0) and 3 at (1,1); the figure 1 encloses a 0.
		ImageIO.write(image("00000", "03333", "03111", "03101", "03111"), "PNG", new File(frames, "a.png"));
		ImageIO.write(image("005", "005", "551"), "PNG", new File(frames, "b.png"));

		// Both frames must exist before main runs, and each result is expected under the same file
		// name in res/outframes.
		Replacer.main(new String[0]);

		assertPixels(ImageIO.read(new File("res/outframes/a.png")), "44444", "44444", "44111", "44101", "44111");
		assertPixels(ImageIO.read(new File("res/outframes/b.png")), "444", "444", "441");
	}

	@Test
	public void floodFillPaintsOnlyTheConnectedRegionOfThatColour() {
		final BufferedImage image = image(RING);
		// The start (3,3) is a 0 joined to the outer region through (4,3). The inner 0 at (2,2)
		// touches that region only diagonally and is left as it is, so the fill spreads only to
		// side neighbours. The 3 at (4,0) stays because it is not exactly 0.
		Replacer.floodFill(image, PALETTE[0], PALETTE[2], 3, 3);
		assertPixels(image, "22223", "21112", "21012", "21122", "22222");
	}

	@Test
	public void floodFill2PaintsConnectedPixelsWithinMaxDist() {
		final BufferedImage image = image(RING);
		// The 3 is 5 away from 0 and gets painted, while the border, 32 away, stops the fill, so
		// the limit of 5 is inclusive.
		Replacer.floodFill2(image, PALETTE[0], PALETTE[2], 3, 3, 5);
		assertPixels(image, RING_FILLED);
	}

	@Test
	public void multipleFloodFillsPaintTheConnectedPixelsOfAnyListedColour() {
		final BufferedImage image = image(RING);
		Replacer.multipleFloodFill(image, new int[] { PALETTE[0], PALETTE[3] }, PALETTE[2], 3, 3);
		assertPixels(image, RING_FILLED);

		// The replacement colour is listed too, and the fill still ends.
		final BufferedImage iterated = image(RING);
		Replacer.multipleIterationFloodFill(iterated, new int[] { PALETTE[0], PALETTE[2], PALETTE[3] }, PALETTE[2], 3, 3);
		assertPixels(iterated, RING_FILLED);

		assertFalse(Replacer.match(PALETTE[0], new int[0]));
	}

	@Test
	public void aStartPixelOfAnotherColourLeavesTheImageUnchanged() {
		final BufferedImage image = image(RING);
		// (1,1) has the border colour, so neither call paints anything.
		Replacer.floodFill(image, PALETTE[0], PALETTE[2], 1, 1);
		Replacer.multipleIterationFloodFill(image, new int[] { PALETTE[0], PALETTE[3] }, PALETTE[2], 1, 1);
		assertPixels(image, RING);
	}

	@Test
	public void toBufferedImageCopiesAToolkitImage() {
		final BufferedImage buffered = image(RING);
		assertSame(buffered, Replacer.toBufferedImage(buffered));

		final Image image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(3, 1, new int[] { PALETTE[0], PALETTE[4], PALETTE[5] }, 0, 3));
		final BufferedImage copy = Replacer.toBufferedImage(image);
		assertEquals(BufferedImage.TYPE_INT_ARGB, copy.getType());
		// The transparent middle pixel keeps its zero alpha in the copy.
		assertPixels(copy, "045");
	}
}
