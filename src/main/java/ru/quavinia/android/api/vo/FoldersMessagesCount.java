package ru.quavinia.android.api.vo;

import java.util.List;

import ru.quavinia.android.vo.Folder;

/**
 * The folders of the contact list with their counts.
 */
public class FoldersMessagesCount {

    private List<Folder> folders;

    public List<Folder> getFolders() {
        return folders;
    }
}
