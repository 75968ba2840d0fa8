/*
 * Result callback for the Kakao game SDK that carries only the NPAuthListener given to its
 * constructor, in a public final field.
 */
package com.callalin.platform.ui.auth.provider.kakao;

import com.kakaogame.KGResultCallback;

import kr.co.callalin.android.sns.NPAuthListener;

public final class KakaoListenerCallback implements KGResultCallback<Object> {
    public final NPAuthListener listener;
    public KakaoListenerCallback(NPAuthListener listener) {
        this.listener = listener;
    }
}
