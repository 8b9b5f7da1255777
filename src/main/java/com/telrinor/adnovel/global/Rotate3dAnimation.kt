package com.telrinor.adnovel.global

import android.graphics.Camera
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Turns a view about the vertical axis through (centerX, centerY), from fromDegrees to toDegrees,
 * in perspective. depthZ moves it away from the viewer while turning: with reverse it goes from 0
 * to depthZ, otherwise it comes back from depthZ to 0.
 */
class Rotate3dAnimation(
    private val fromDegrees: Float,
    private val toDegrees: Float,
    private val centerX: Float,
    private val centerY: Float,
    private val depthZ: Float,
    private val reverse: Boolean
) : Animation() {

    private var camera: Camera? = null

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        camera = Camera()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val camera = camera ?: return
        val degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime
        val depth = if (reverse) depthZ * interpolatedTime else depthZ * (1f - interpolatedTime)
        val matrix = t.matrix
        camera.save()
        camera.translate(0f, 0f, depth)
        camera.rotateY(degrees)
        camera.getMatrix(matrix)
        camera.restore()
        // The camera turns about the view's origin; shift so the turn is about the centre instead.
        matrix.preTranslate(-centerX, -centerY)
        matrix.postTranslate(centerX, centerY)
    }
}
