package app.lottie.keyframe;

import animation.AnimatedValueAnimation;
import animation.KeyframeAnimation;
import animation.StaticValueAnimation;
import values.Keyframe;

import java.util.List;

public class KeyframeValues implements KeyframeData {

    private final List keyframes;

    public KeyframeValues(List keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public KeyframeAnimation createAnimation() {
        // Index 0 is read without a size check, so an empty list throws; only the first keyframe
        // decides between static and animated.
        if (((Keyframe) keyframes.get(0)).isStatic()) {
            return new StaticValueAnimation(keyframes);
        } else {
            return new AnimatedValueAnimation(keyframes);
        }
    }

    @Override
    public List getKeyframes() {
        return keyframes;
    }

    @Override
    public boolean isStatic() {
        // Unlike BaseKeyframes, an empty list does not count as static here.
        return keyframes.size() == 1 && ((Keyframe) keyframes.get(0)).isStatic();
    }
}
