/*
 * Paints an image loaded from a class resource or given directly. When scaled, the image is
 * stretched to the canvas size; otherwise the canvas resizes itself to the image once the image's
 * dimensions are known.
 */
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

/**
 *	Image loader.
 *	Canvas can resize itself to image's size.
 */
class ImageCanvas extends Canvas {
	Image image;
	boolean scaled;
	public void paint(final Graphics g){
		boolean rslt;
		if (scaled)
			rslt = g.drawImage(image, 0, 0, getSize().width, getSize().height, this);
		else {
			int w = image.getWidth(null), h = image.getHeight(null);
			// getWidth and getHeight return -1 while the image is still loading, so resizing waits
			// for a later repaint.
			if (w != -1 && h != -1)
				if (h != getSize().height || w != getSize().width){
					setSize(w, h);
					// Invalidating then validating makes the container lay out again around the
					// new size.
					invalidate();
					validate();
				}
			rslt = g.drawImage(image, 0, 0, this);
		}
	}
	/**
	 * Calls paint directly, skipping the default background clear, to avoid flicker.
	 */
	public void update(final Graphics g){
		paint(g);
	}
	/**
	 *	ImageCanvas resizes to what it needs to be.
	 */
	ImageCanvas(final String imageResourceName){
		try {
			final URL url = getClass().getResource(imageResourceName);
			image = getToolkit().getImage(url);
		}
		catch (Exception x){
			x.printStackTrace();
		}
	}
	//------------------------------------------------------------------------------------------
	ImageCanvas(final Image image, final int w, final int h){
		this.image = image;
		scaled = true;
		setSize(w, h);
	}
	/**
	 *	Image is scaled to the given size.
	 */
	ImageCanvas(final String imageResourceName, final int width, final int height){
		// The resource constructor leaves scaled false; this one turns it on and fixes the size.
		this(imageResourceName);
		scaled = true;
		setSize(width, height);
	}
}
