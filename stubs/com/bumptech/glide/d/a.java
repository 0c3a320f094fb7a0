package com.bumptech.glide.d;

import com.bumptech.glide.f_2;

/**
 * Stand-in for a library interface under a name that no registry serves: a module that sets
 * options on the image loader's builder.
 */
public interface a {
	void a(f_2 builder);
}
