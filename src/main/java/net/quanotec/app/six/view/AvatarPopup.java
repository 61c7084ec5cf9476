/*
 * Bottom-anchored dialog that lets the user either take a photo or pick one from the gallery, then
 * crops it to 4:3 at 400x300. The cropped image is saved as a JPEG under Constants.getSDPath(),
 * its path goes into Constants.IMAGE_PATH, and picDone is called. onClick launches the camera or
 * gallery through the fragment if one is set, otherwise through the activity. The host must pass
 * every onActivityResult to getStartPhotoZoom. That method sends a camera or gallery result on to
 * the crop screen, and the crop result on to setPicToView. The file name and camera Uri are
 * static, so they are shared by all instances between the click and the later results.
 */
package net.quanotec.app.six.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import net.quanotec.app.six.R;
import net.quanotec.app.six.activity.BaseActivity;
import net.quanotec.app.six.common.Constants;

public class AvatarPopup extends Dialog implements View.OnClickListener {
	public interface OnPicDoneListener {
		void picDone();
	}

	/**
	 * The 400x300 output keeps the same 4:3 ratio as the aspectX and aspectY extras.
	 */
	private static final int OUTPUT_X = 400;
	private static final int OUTPUT_Y = 300;
	private Fragment mFragment;
	/**
	 * This name is set on each click and reused by write(), so the cropped file has the same name
	 * as the camera's temporary file.
	 */
	private static String mImageName;
	private OnPicDoneListener mDoneListener;
	private TextView mTvCancle;
	private TextView mTvCamera;
	private TextView mTvPhoto;
	private static Uri mUri;
	/**
	 * The host's onActivityResult must forward these codes unchanged, because getStartPhotoZoom
	 * switches on them.
	 */
	private static final int REQUEST_CAMERA = 1111;
	private static final int REQUEST_GALLERY = 2222;
	private static final int REQUEST_CROP = 3333;
	private BaseActivity baseActivity;

	public AvatarPopup(BaseActivity context) {
		super(context, R.style.bottom_menu);
		baseActivity = context;
		setContentView(R.layout.popup_icon);
		initViews();
	}

	/**
	 * Once a fragment is set, all three requests start from it, so results arrive in the
	 * fragment's onActivityResult rather than the activity's.
	 */
	public void setFragment(Fragment fragment) {
		mFragment = fragment;
	}

	private void initViews() {
		mTvCancle = (TextView) findViewById(R.id.tv_cancle);
		mTvCamera = (TextView) findViewById(R.id.tv_camera);
		mTvPhoto = (TextView) findViewById(R.id.tv_photo);
		mTvCancle.setOnClickListener(this);
		mTvCamera.setOnClickListener(this);
		mTvPhoto.setOnClickListener(this);
	}

	public void setDoneListener(OnPicDoneListener onPicDoneListener) {
		mDoneListener = onPicDoneListener;
	}

	/**
	 * For a camera result, data is not read because the photo is in the file at mUri. For a
	 * gallery result, data must be non-null so its Uri can be taken. Any other request code is
	 * ignored.
	 */
	public void getStartPhotoZoom(int requestCode, Intent data) {
		switch (requestCode) {
		// 如果是相机，需要将照片读取放大到适合的大小
		case REQUEST_CAMERA:
			startPhotoZoom(mUri);
			break;
		// 如果是相册，需要从相册读取出来
		case REQUEST_GALLERY:
			startPhotoZoom(data.getData());
			break;
		// 读取最终剪切好的图片
		case REQUEST_CROP:
			// A crop result can have no data, and in that case nothing is written and picDone is
			// not called.
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
	}

	private void startPhotoZoom(Uri uri) {
		// Crop request whose result returns the bitmap inline in the "data" extra, because
		// return-data is true. setPicToView reads it from there.
		Intent intentPic = new Intent("com.android.camera.action.CROP");
		// 设置数据类型
		intentPic.setDataAndType(uri, "image/*");
		// 裁剪
		intentPic.putExtra("crop", "true");
		intentPic.putExtra("aspectX", 4);
		intentPic.putExtra("aspectY", 3);

		// 裁剪图片的宽和高
		intentPic.putExtra("outputX", OUTPUT_X);
		intentPic.putExtra("outputY", OUTPUT_Y);
		// 是否返回值
		intentPic.putExtra("return-data", true);
		// 输出的文件格式
		intentPic.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		// 不启用人脸识别
		intentPic.putExtra("noFaceDetection", true);
		// 设置是否需要缩放
		intentPic.putExtra("scale", true);
		// Uses the same routing as onClick, so the REQUEST_CROP result arrives where the first
		// result did.
		if (mFragment == null) {
			baseActivity.startActivityForResult(intentPic, REQUEST_CROP);
		} else {
			mFragment.startActivityForResult(intentPic, REQUEST_CROP);
		}
	}

	/**
	 * mDoneListener must be set before a crop result arrives, because it is called with no null
	 * check.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// write() returns null when saving fails, so IMAGE_PATH can be null when picDone runs.
			Constants.IMAGE_PATH = write(photo);
			mDoneListener.picDone();
		}
	}

	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting, and the whole image is kept in memory before
		// writing.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	private String write(Bitmap bm) {
		String imagePath = null;
		// The directory is created first if needed, so the FileOutputStream below can open a file
		// inside it.
		File file = new File(Constants.getSDPath());
		if (!file.exists())
			file.mkdirs();// 创建文件夹
		// For a camera photo this is the same file the camera wrote, so the cropped image replaces
		// the original capture.
		file = new File(Constants.getSDPath(), mImageName);
		try {
			// Any failure in opening or writing is caught and printed, and the method then returns
			// null.
			FileOutputStream out = new FileOutputStream(file);
			out.write(Bitmap2Bytes(bm));
			out.flush();
			out.close();
			imagePath = file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imagePath;
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed first for every button, including cancel, which matches no case
		// below and does nothing else.
		this.dismiss();
		// The millisecond timestamp gives each click a fresh file name that write() later reuses.
		mImageName = "FREEPAI_ICON_" + System.currentTimeMillis() + ".jpg";
		String sdPath = Constants.getSDPath();
		// Without an SD card, only a message is shown and no activity is started.
		if (!Constants.isExistSD()) {// 判断sdcard可用
			baseActivity.showText(R.string.no_sdcard);
		} else {
			switch (v.getId()) {
			// 选择照片
			case R.id.tv_photo:
				// 在相册里面选择
				Intent intentPick = new Intent(Intent.ACTION_PICK);
				intentPick.setDataAndType(
						MediaStore.Images.Media.INTERNAL_CONTENT_URI,
						"image/*");
				if (mFragment == null) {
					baseActivity.startActivityForResult(intentPick,
							REQUEST_GALLERY);
				} else {
					mFragment.startActivityForResult(intentPick, REQUEST_GALLERY);
				}
				break;
			// 拍照
			case R.id.tv_camera:
				// 创建文件
				File sdcardTempFile = new File(sdPath, mImageName);
				// Kept in mUri so the REQUEST_CAMERA result can crop the same file the camera
				// wrote through EXTRA_OUTPUT.
				mUri = Uri.fromFile(sdcardTempFile);
				// 在调用拍照的intent的时候将uri给了相机
				Intent intentImage = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentImage.addCategory(Intent.CATEGORY_DEFAULT);

				intentImage.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
				if (mFragment == null) {
					baseActivity.startActivityForResult(intentImage,
							REQUEST_CAMERA);
				} else {
					mFragment.startActivityForResult(intentImage,
							REQUEST_CAMERA);
				}
				break;
			}
		}
	}
	
	@Override
	public void show() {
		// Window attributes are changed before super.show(), so the dialog opens full width and
		// pinned to the bottom.
		Window window=getWindow();
		WindowManager.LayoutParams layoutParams=window.getAttributes();
		layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.gravity=Gravity.BOTTOM;
		window.setAttributes(layoutParams);
		super.show();
	}
}
