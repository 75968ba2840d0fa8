package kr.co.callalin.mdev.android.web;

import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener;

/**
 * The legacy name of {@link NUIWebSchemeActionListener}, which the engine bridge hands in.
 */
public interface NXPWebSchemeActionListener extends NUIWebSchemeActionListener {
}
