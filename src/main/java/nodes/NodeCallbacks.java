/*
 * Adds two checks on whether an ArticleActivityListener node may attach or detach.
 */
package nodes;

import androidx.compose.ui.node.k_2;

public interface NodeCallbacks extends k_2 {
    boolean canAttach(ArticleActivityListener node);

    boolean canDetach(ArticleActivityListener node);
}
