/*
 * Contract a view exposes so that callers can reach its Android Context.
 */
package core.mvp.view;

import android.content.Context;

public interface BaseView {
    Context getContext();
}
