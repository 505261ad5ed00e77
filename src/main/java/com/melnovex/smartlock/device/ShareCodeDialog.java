/*
 * Displays a share code as a QR image inside a dialog. getInstance stores the code in the
 * arguments, and onCreateDialog reads it back and passes it to createQrBitmap. The close view
 * dismisses the dialog. The image is drawn in code from a ZXing bit matrix.
 */
package com.melnovex.smartlock.device;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fastlib.utils.DensityUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melnovex.smartlock.R;

/**
 * 分享码窗口显示
 */
public class ShareCodeDialog extends DialogFragment {
    public static final String ARG_STR_CODE="code";

    /**
     * 获得一个分享码窗口实例
     * @param code  分享码
     * @return  实例
     */
    public static ShareCodeDialog getInstance(String code){
        ShareCodeDialog dialog=new ShareCodeDialog();
        Bundle data=new Bundle();
        data.putString(ARG_STR_CODE,code);
        dialog.setArguments(data);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb=new AlertDialog.Builder(getContext());
        View pop= LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_code,null);
        ImageView image=pop.findViewById(R.id.qrImage);

        // If encoding fails, createQrBitmap returns null and the image view is left without a
        // bitmap.
        image.setImageBitmap(createQrBitmap(getArguments().getString(ARG_STR_CODE)));
        pop.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        adb.setView(pop);
        return adb.create();
    }

    /**
     * 创建二维码bitmap
     * @param msg   二维码消息
     * @return  二维码图片
     */
    private Bitmap createQrBitmap(String msg){
        // The encoder gets this value as both width and height, and the bitmap takes its size from
        // the matrix the encoder returns.
        int imageSize= DensityUtils.dp2px(getContext(),132);
        QRCodeWriter qrCodeWriter=new QRCodeWriter();
        try {
            BitMatrix bm=qrCodeWriter.encode(msg, BarcodeFormat.QR_CODE,imageSize,imageSize);

            int[] qrPixels=new int[bm.getWidth()*bm.getHeight()];
            for(int y=0;y<bm.getHeight();y++){
                for(int x=0;x<bm.getWidth();x++){
                    // Pixels are laid out row by row: with a 396-wide matrix, module (2,1) lands
                    // at index 396*1+2 = 398. Set modules become opaque black and the rest opaque
                    // white.
                    qrPixels[bm.getWidth()*y+x]=bm.get(x,y)?0xFF000000:0xFFFFFFFF;
                }
            }
            // ARGB_4444 keeps 4 bits per channel, which still holds pure black and pure white
            // exactly.
            return Bitmap.createBitmap(qrPixels,bm.getWidth(),bm.getHeight(), Bitmap.Config.ARGB_4444);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
