/*
 * Groups the keyframe tracks of one transform and its related effects together with a mutable
 * dirty flag. The tracks are values, a keyframe list, gradient effect, rotation, shape data,
 * position, opacity, scale, skew, start and end opacity, and anchor. Every track is fixed at
 * construction and read through getters, and createSetup wraps this object in a
 * TransformAnimation.
 */
package app.lottie.keyframe;

import animation.TransformAnimation;

import com.airbnb.lottie.q_2;

import composition.Composition;
import content.ContentModel;
import drawing.Content;
import layers.BaseLayer;

public class AnimationContext implements ContentModel {

    /**
     * The only mutable field; it starts false and changes only through setDirty.
     */
    private boolean dirty = false;
    private final KeyframeValues keyframeValues;
    private final KeyframeData keyframeList;
    private final GradientEffectKeyframes gradientEffect;
    private final ScalarKeyframes rotation;
    private final ShapeDataKeyframes shapeData;
    private final ScalarKeyframes position;
    private final ScalarKeyframes opacity;
    private final ScalarKeyframes scale;
    private final ScalarKeyframes skew;
    private final ScalarKeyframes startOpacity;
    private final ScalarKeyframes endOpacity;
    private final ScalarKeyframes anchor;

    /**
     * Leaves all twelve tracks null, so each getter returns null on an instance built this way.
     */
    public AnimationContext() {
        this(null, null, null, null, null, null, null,
             null,
             null,
             null,
             null,
             null);
    }

    @Override
    public Content toContent(q_2 lottieDrawable, Composition layer, BaseLayer parent) {
        return null;
    }


    /**
     * Hands over this instance itself rather than copies of its tracks.
     */
    public TransformAnimation createSetup() {
        return new TransformAnimation(this);
    }

    public KeyframeValues getKeyframeValues() {
        return keyframeValues;
    }

    public ScalarKeyframes getOpacityKeyframes() {
        return opacity;
    }

    public ShapeDataKeyframes getShapeData() {
        return shapeData;
    }

    public KeyframeData getKeyframeList() {
        return keyframeList;
    }
    public ScalarKeyframes getRotation() {
        return rotation;
    }

    public ScalarKeyframes getStartOpacity() {
        return startOpacity;
    }

    public ScalarKeyframes getEndOpacity() {
        return endOpacity;
    }

    public ScalarKeyframes getStartScale() {
        return anchor ;
    }


    public GradientEffectKeyframes getGradientEffect() {
        return gradientEffect;
    }


    public ScalarKeyframes getScale() {
        return scale;
    }
    public ScalarKeyframes getSkew() {
        return skew;
    }

    public ScalarKeyframes getAnchor() {
        return position;
    }
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Stores each argument as given, nulls included; no track is validated or copied.
     */
    public AnimationContext(KeyframeValues keyframeValues, KeyframeData keyframeList, GradientEffectKeyframes gradientEffect, ScalarKeyframes rotation, ShapeDataKeyframes shapeData, ScalarKeyframes position, ScalarKeyframes opacity, ScalarKeyframes scale, ScalarKeyframes skew, ScalarKeyframes startOpacity, ScalarKeyframes endOpacity, ScalarKeyframes anchor) {
        this.keyframeValues = keyframeValues;
        this.keyframeList = keyframeList;
        this.gradientEffect = gradientEffect;
        this.rotation = rotation;
        this.shapeData = shapeData;
        this.position = position;
        this.opacity = opacity;
        this.scale = scale;
        this.skew = skew;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
        this.anchor = anchor;
    }
}
