/*
 * Holds an image watermark loaded from a file path. loadImage checks the path, stores it and
 * decodes the file into a BufferedImage. getByteArray rereads the raw file bytes from that stored
 * path on each call. Opacity starts fully opaque and is clamped to the range 0 to 1. After the
 * no-argument constructor, both image and path stay null until loadImage is called.
 */
package de.ralvalix.watermark;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.watermark.IImageWatermark;

import de.ralvalix.tools.BluelineUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;

public class ImageWatermark implements IImageWatermark
{
    /**
     * Logger for all messages.
     */
    private static final Log logger = BluelineUtils.getLog(ImageWatermark.class);
    private BufferedImage image;
    private String imgFilePath;
    private float opacity = 1.0F;

    public ImageWatermark(String imgFilePath)
    {
        loadImage(imgFilePath);
    }

    public ImageWatermark()
    {
    }

    public byte[] getByteArray()
    {
        // Returns null with a warning when no path has been set yet; a read failure is wrapped in
        // BlueLineException.
        byte[] bytes = null;
        if (imgFilePath != null) {
            try {
                bytes = extractBytes(imgFilePath);
            } catch (IOException e) {
                throw new BlueLineException("Could not get bytes of image file '" + imgFilePath + "'.", e);
            }
        } else {
            logger.warn("Could not extract bytes because image file path was not set.");
        }
        return bytes;
    }

    public float getOpacity()
    {
        return this.opacity;
    }

    /**
     * Set the opacity of the image on the document.
     * @param opacity The opacity to set.
     */
    public void setOpacity(float opacity)
    {
        // Out-of-range values are clamped rather than rejected: -0.5 becomes 0 and 1.7 becomes 1.
        if (opacity < 0.0F)
            opacity = 0.0F;
        else if (opacity > 1.0F)
            opacity = 1.0F;

        this.opacity = opacity;
    }

    /**
     * Gets the image.
     * @return The image.
     */
    public BufferedImage getImage()
    {
        return this.image;
    }

    public int getType()
    {
        return 2;
    }

    public void loadImage(String imgFilePath)
    {
        if (imgFilePath == null) {
            throw new BlueLineException("Cannot set image for watermark because file path is null.");
        }

        File file = new File(imgFilePath);
        if (!file.exists()) {
            throw new BlueLineException("Cannot set image for watermark because file path '" + imgFilePath + "' does not exist.");
        }

        // The path is stored before decoding, so if ImageIO.read throws, the object keeps the new
        // path but the previous image.
        this.imgFilePath = imgFilePath;
        try
        {
			// ImageIO.read returns null when no registered reader handles the format, which leaves
			// image null without an exception.
			this.image = ImageIO.read(file);
		} 
        catch (IOException e)
        {
            throw new BlueLineException("Cannot set image because reading image file '" + imgFilePath + "' failed.", e);
		}
    }

    private static byte[] extractBytes (String imagePath) throws IOException {
                // open image
                File imgPath = new File(imagePath);
                return Files.readAllBytes(imgPath.toPath());
    }

}
