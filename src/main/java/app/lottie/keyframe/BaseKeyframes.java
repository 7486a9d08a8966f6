/*
 * Shared base for keyframe tracks. It stores the raw keyframe list as given and treats a track as
 * static when the list is empty or holds one static keyframe. toString lists the values only for a
 * non-empty list.
 */
package app.lottie.keyframe;

import com.airbnb.lottie.value.Keyframe;

import java.util.Arrays;
import java.util.List;

abstract class BaseKeyframes implements KeyframeData {
    final List keyframes;

    BaseKeyframes(List keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public List getKeyframes() {
        return keyframes;
    }

    @Override
    public boolean isStatic() {
        return keyframes.isEmpty() ||
                (keyframes.size() == 1 && ((Keyframe) keyframes.get(0)).isStatic());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (!keyframes.isEmpty()) {
            sb.append("values=").append(Arrays.toString(keyframes.toArray()));
        }
        return sb.toString();
    }
}
