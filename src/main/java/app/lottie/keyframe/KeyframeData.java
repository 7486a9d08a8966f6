package app.lottie.keyframe;

import com.airbnb.lottie.model.animatable.AnimatableValue;

/**
 * A group of keyframes that can build the animation running through them.
 */
interface KeyframeData extends AnimatableValue {
}
