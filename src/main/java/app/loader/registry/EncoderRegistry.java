/*
 * Keeps ResourceEncoders registered against the data class each one handles and finds an encoder
 * for a requested class. Lookup scans in registration order and returns the first encoder whose
 * class is the same as, or a supertype of, the requested class, or null if none matches. Both
 * methods synchronize on the registry.
 */
package app.loader.registry;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.ResourceEncoder;

public class EncoderRegistry {
    private final List<EncoderEntry<?>> entries = new ArrayList<>();

    public synchronized <Z> void add(Class<Z> dataClass, ResourceEncoder<Z> encoder) {
        entries.add(new EncoderEntry<>(dataClass, encoder));
    }

    public synchronized <Z> ResourceEncoder<Z> get(Class<Z> dataClass) {
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            EncoderEntry<?> entry = this.entries.get(i);
            // Order matters: with Object registered before Bitmap, asking for Bitmap returns the
            // Object encoder.
            if (entry.matches(dataClass)) {
                return (ResourceEncoder<Z>) entry.encoder;
            }
        }
        return null;
    }

    private static final class EncoderEntry<Z> {
        private final Class<Z> dataClass;
        final ResourceEncoder<Z> encoder;

        EncoderEntry(Class<Z> dataClass, ResourceEncoder<Z> encoder) {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }

        boolean matches(Class<?> dataClass) {
            return this.dataClass.isAssignableFrom(dataClass);
        }
    }
}
