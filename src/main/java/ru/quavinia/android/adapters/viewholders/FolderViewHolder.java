/*
 * Holds the views of one folder row, found once in the inflated row view so list code can reuse
 * them without repeating findViewById.
 */
package ru.quavinia.android.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.damochka.android.R;

public class FolderViewHolder {
    public TextView folderName;
    public ImageView editImage;
    public View messageIndicator;

    public FolderViewHolder(View convertView) {
        folderName = convertView.findViewById(R.id.folder_name_view);
        editImage = convertView.findViewById(R.id.folder_edit_img);
        messageIndicator = convertView.findViewById(R.id.message_indicator);
    }
}
