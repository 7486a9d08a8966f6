/*
 * An empty FileProvider subclass, so all of its behavior comes from the androidx base class.
 */
package com.talvarex.evrorex;

import androidx.core.content.FileProvider;

public class EvrorexProvider extends FileProvider {

}
