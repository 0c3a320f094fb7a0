package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

/**
 * Stand-in for a library class under a name that no registry serves: the image loader's builder,
 * holding the decode format that a module sets.
 */
public class f_2 {
	public DecodeFormat g = DecodeFormat.DEFAULT;
}
