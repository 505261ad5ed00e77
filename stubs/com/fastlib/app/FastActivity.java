// Stands in for the unserved com.fastlib library: base activity that binds views, extras and events, then calls alreadyPrepared().
package com.fastlib.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.annotation.Event;
import com.fastlib.annotation.LocalData;
import com.fastlib.app.task.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class FastActivity extends AppCompatActivity {
    private static final int REQ_CAMERA = 0x7f01, REQ_ALBUM = 0x7f02;
    protected PermissionHelper mPermissionHelper = new PermissionHelper();
    private ProgressDialog mLoading;
    private PhotoResultListener mPhotoListener;
    private String mPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getClass().getAnnotation(ContentView.class).value());
        bind(this, getWindow().getDecorView(), FastActivity.class, getIntent().getExtras());
        alreadyPrepared();
    }

    /**
     * Fills @Bind fields with their views and @LocalData fields with the present extras, makes @Bind methods
     * the click handlers of their views and registers @Event methods, for the classes from host's down to stop
     */
    static void bind(final Object host, View root, Class<?> stop, Bundle extras) {
        try {
            for (Class<?> c = host.getClass(); c != stop; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Bind bind = field.getAnnotation(Bind.class);
                    LocalData data = field.getAnnotation(LocalData.class);
                    Object value = bind != null ? root.findViewById(bind.value()[0])
                            : data != null && extras != null ? extras.get(data.value()) : null;
                    if (value != null) {
                        field.setAccessible(true);
                        field.set(host, value);
                    }
                }
                for (final Method method : c.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(Event.class))
                        EventObserver.getInstance().register(host, method);
                    Bind bind = method.getAnnotation(Bind.class);
                    if (bind == null)
                        continue;
                    method.setAccessible(true);
                    for (int id : bind.value()) {
                        View view = root.findViewById(id);
                        if (view != null)
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (method.getParameterTypes().length == 0)
                                            method.invoke(host);
                                        else
                                            method.invoke(host, v);
                                    } catch (IllegalAccessException e) {
                                        throw new RuntimeException(e);
                                    } catch (InvocationTargetException e) {
                                        throw new RuntimeException(e.getCause());
                                    }
                                }
                            });
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    protected abstract void alreadyPrepared();

    @Override
    protected void onResume() {
        super.onResume();
        startValid();
    }

    /**
     * Runs on every resume, after alreadyPrepared(); subclasses put their checks here
     */
    public void startValid() {
    }

    @Override
    protected void onDestroy() {
        EventObserver.getInstance().unregister(this);
        dismissLoading();
        super.onDestroy();
    }

    public PermissionHelper getPermissionHelper() {
        return mPermissionHelper;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    public void startTask(Task<?> task) {
        task.start();
    }

    public void loading() {
        loading(null);
    }

    public void loading(String message) {
        dismissLoading();
        mLoading = ProgressDialog.show(this, null, message);
    }

    public void dismissLoading() {
        if (mLoading != null)
            mLoading.dismiss();
        mLoading = null;
    }

    /**
     * Takes a picture into outputPath, then gives that path to the listener
     */
    public void openCamera(PhotoResultListener listener, String outputPath) {
        mPhotoListener = listener;
        mPhotoPath = outputPath;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
        startActivityForResult(intent, REQ_CAMERA);
    }

    /**
     * Lets the user pick an image, copies it into the cache folder and gives that copy's path to the listener
     */
    public void openAlbum(PhotoResultListener listener) {
        mPhotoListener = listener;
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQ_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || mPhotoListener == null)
            return;
        if (requestCode == REQ_CAMERA)
            mPhotoListener.onPhotoResult(mPhotoPath);
        else if (requestCode == REQ_ALBUM && data != null && data.getData() != null) {
            File file = new File(getCacheDir(), "album_" + System.currentTimeMillis() + ".jpg");
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            mPhotoListener.onPhotoResult(file.getAbsolutePath());
        }
    }
}
