package app.image;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * Centre crop, applied before the rounded corners.
 */
public class ImageTransform extends CenterCrop {
}
