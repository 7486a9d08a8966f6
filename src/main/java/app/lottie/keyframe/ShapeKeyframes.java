/*
 * Gradient-color keyframe track that, on construction, rewrites each keyframe whose start and end
 * gradients have different position counts. Both gradients then use the merged, sorted, distinct
 * set of positions, and the result is animated with GradientColorKeyframeAnimation.
 */
package app.lottie.keyframe;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.GradientColorKeyframeAnimation;
import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.value.Keyframe;

import java.util.Arrays;
import java.util.List;

public class ShapeKeyframes extends BaseKeyframes {
    public ShapeKeyframes(List keyframes) {
        super(splitKeyframes(keyframes));
    }

    private static Keyframe splitKeyframe(Keyframe keyframe) {
        GradientColor startPath = (GradientColor) keyframe.startValue;
        GradientColor endPath = (GradientColor) keyframe.endValue;

        // Keyframes with a null start or end, or with equal counts, pass through unchanged even if
        // their positions differ.
        if (startPath != null && endPath != null && startPath.getPositions().length != endPath.getPositions().length) {
            float[] points = mergeSplitPoints(startPath.getPositions(), endPath.getPositions());
            // Update the start and end paths.
            return keyframe.copyWith(startPath.copyWithPositions(points), endPath.copyWithPositions(points));
        }
        return keyframe;
    }

    private static List splitKeyframes(List keyframes) {
        for (int i = 0; i < keyframes.size(); i++) {
            Keyframe original = (Keyframe) keyframes.get(i);
            Keyframe split = splitKeyframe(original);
            // Replaces entries in the caller's list, which therefore must be mutable and ends up
            // altered.
            keyframes.set(i, split);

        }
        return keyframes;
    }

    /**
     * Merges {@param pointsA} and {@param pointsB} into one float[], sorts it and then de-dupes.
     */
    static float[] mergeSplitPoints(float[] pointsA, float[] pointsB) {
        float[] merged = new float[pointsA.length + pointsB.length];
        System.arraycopy(pointsA, 0, merged, 0, pointsA.length);
        System.arraycopy(pointsB, 0, merged, pointsA.length, pointsB.length);

        Arrays.sort(merged);

        // NaN never equals anything, so the first value is always kept. For {0, 0.5, 1} and {0,
        // 1}, the sorted array {0, 0, 0.5, 1, 1} compacts to {0, 0.5, 1}.
        float last = Float.NaN;
        int writeIndex = 0;
        for (int i = 0; i < merged.length; i++) {
            float v = merged[i];
            if (v != last) {
                merged[writeIndex] = v;
                writeIndex++;
                last = merged[i];
            }
        }

        return Arrays.copyOfRange(merged, 0, writeIndex);
    }

    @Override
    public BaseKeyframeAnimation createAnimation() {
        return new GradientColorKeyframeAnimation(keyframes);
    }
}
