package com.zhihu.matisse.engine.impl;

/**
 * Stand-in for Matisse's Glide thumbnail engine. The stand-in picker hands picking to the
 * system's document picker, which draws its own thumbnails, so this only marks the choice.
 */
public class GlideEngine {
}
