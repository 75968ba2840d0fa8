/*
 * Inflates the thread list's title bar, finds its title, board buttons, page controls and page
 * text by id, and keeps the page text in step with a current-page holder and a last page number.
 * The caller owns the ObservableInt for the current page. setCurrentPage registers a callback on
 * it, so any later change to it rewrites the text without further calls. setLastPage and
 * setCurrentPage both redraw the text at once, in whichever order they are called.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableInt;
import androidx.viewbinding.ViewBinding;

import com.callalin.npaccount.R;

/**
 * The binding of layout/nui_community_thread_title_view: the thread list's title, its buttons and
 * its page controller, whose text shows the current page (followed as it changes) of the last.
 */
public final class NuiCommunityThreadTitleViewBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final Button btnGoBoard;
    @NonNull
    public final ImageButton btnBackBoard;
    @NonNull
    public final View pageControllerLayout;
    @NonNull
    public final ImageButton previousButton;
    @NonNull
    public final ImageButton nextButton;
    @NonNull
    public final TextView pageText;
    @Nullable
    private ObservableInt currentPage;
    /**
     * Starts at 0, so until setLastPage is called the text ends in " / 0".
     */
    private int lastPage;
    /**
     * One callback instance lasts for the binding's life, so the same object that was added can be
     * removed when the holder is replaced.
     */
    private final Observable.OnPropertyChangedCallback pageCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            showPage();
        }
    };

    private NuiCommunityThreadTitleViewBinding(@NonNull View root, @NonNull TextView titleText, @NonNull Button btnGoBoard,
                                               @NonNull ImageButton btnBackBoard, @NonNull View pageControllerLayout,
                                               @NonNull ImageButton previousButton, @NonNull ImageButton nextButton,
                                               @NonNull TextView pageText) {
        this.root = root;
        this.titleText = titleText;
        this.btnGoBoard = btnGoBoard;
        this.btnBackBoard = btnBackBoard;
        this.pageControllerLayout = pageControllerLayout;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
        this.pageText = pageText;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @Nullable
    public ObservableInt getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(@Nullable ObservableInt currentPage) {
        // Detaching from the old holder first stops its later changes from overwriting the text
        // that now follows the new holder.
        if (this.currentPage != null) {
            this.currentPage.removeOnPropertyChangedCallback(pageCallback);
        }
        this.currentPage = currentPage;
        if (currentPage != null) {
            // Passing the same holder again removes and then re-adds the callback, so this binding
            // never registers it twice.
            currentPage.addOnPropertyChangedCallback(pageCallback);
        }
        showPage();
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
        showPage();
    }

    /**
     * A null holder shows as page 0. For example, current 3 with last 10 gives "3 / 10", and no
     * holder with last 10 gives "0 / 10".
     */
    private void showPage() {
        pageText.setText((currentPage == null ? 0 : currentPage.get()) + " / " + lastPage);
    }

    @NonNull
    public static NuiCommunityThreadTitleViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.nui_community_thread_title_view, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        TextView titleText = root.findViewById(R.id.title_text);
        Button btnGoBoard = root.findViewById(R.id.btn_go_board);
        ImageButton btnBackBoard = root.findViewById(R.id.btn_back_board);
        View pageControllerLayout = root.findViewById(R.id.page_controller_layout);
        ImageButton previousButton = root.findViewById(R.id.previous_button);
        ImageButton nextButton = root.findViewById(R.id.next_button);
        TextView pageText = root.findViewById(R.id.page_text);
        // All seven views are required, so any missing id fails here with NullPointerException.
        if (titleText == null || btnGoBoard == null || btnBackBoard == null || pageControllerLayout == null
                || previousButton == null || nextButton == null || pageText == null) {
            throw new NullPointerException("Missing required view in nui_community_thread_title_view");
        }
        return new NuiCommunityThreadTitleViewBinding(root, titleText, btnGoBoard, btnBackBoard, pageControllerLayout,
                previousButton, nextButton, pageText);
    }
}
