// Stand-in for the chat attachment popup library's grid decoration (com.github.wellalin.softkeyboard, the part missing
// from the copy in the tree): even spacing around the cells of the attachment menu grid.
package com.github.wellalin.softkeyboard.chatAttachmentPopupView.widget.decoration;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class MenuGridDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace = (int) (8 * Resources.getSystem().getDisplayMetrics().density);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
