/*
 * Click handler for the file menu's delete button: it builds a yes/no confirmation dialog on the
 * menu activity. Both button listeners hold this object, and through it they reach the menu, its
 * store, and the file's id and name.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AlertDialog;

import android.content.DialogInterface;
import android.view.View;

public class DeleteFileClickListener implements View.OnClickListener {
    public final FileMenu menu;
    public final int fileId;
    public final String fileName;
    public DeleteFileClickListener(FileMenu menu,int fileId, String fileName){
        this.menu=menu;
        this.fileId=fileId;
        this.fileName=fileName;
    }
    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(menu);
        builder.setTitle(R.string.waitaminit);
        builder.setMessage(R.string.delfilemsg);
        DialogInterface.OnClickListener conf = new ConfirmDeleteListener(DeleteFileClickListener.this);
        builder.setPositiveButton(R.string.yess,conf);
        DialogInterface.OnClickListener cancel = new CancelDeleteListener(DeleteFileClickListener.this);
        builder.setNegativeButton(R.string.noo,cancel);
        builder.create().show();

    }
}
