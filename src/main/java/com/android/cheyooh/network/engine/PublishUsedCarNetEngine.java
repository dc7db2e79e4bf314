/*
 * Sends a used-car listing, new or edited, as a multipart POST. First it zips the car's photo
 * folder, then builds every form field into one string, then streams that string followed by the
 * zip as a single file part. While writing, it posts rough upload percentages to the registered
 * listener. A failed zip or any empty required field throws a RuntimeException before a single
 * byte reaches the stream.
 */
package com.android.cheyooh.network.engine;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.cheyooh.Models.SellCarsModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.resultdata.PublishUsedCarResultData;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.util.ZipUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class PublishUsedCarNetEngine extends BaseNetEngine {
	private SellCarsModel mSellCarsModel = null;
	private UploadProgressListener mListener = null;
	/**
	 * A static Handler bound to the looper of the thread that first loads this class, so progress
	 * callbacks run on that thread, not on the writing thread.
	 */
	private static Handler mHandler = new Handler();
	
	public interface UploadProgressListener {
		public void onProgressUpload(int percent);
	}
	
	/**
	 * Holds its own percent value, so each posted callback reports the value from when it was
	 * posted, even if the upload has moved on by the time it runs.
	 */
	private class PercentRunnable implements Runnable {
		private int mPercent = 0;
		
		public PercentRunnable(int percent) {
			mPercent = percent;
		}
		
		@Override
		public void run() {
			if(mListener != null) {
				mListener.onProgressUpload(mPercent);
			}
		}
	}
	
	public PublishUsedCarNetEngine(SellCarsModel carModel) {
		mSellCarsModel = carModel;
		// POST
		mHttpMethod = 2;
		mResultData = new PublishUsedCarResultData();
	}
	
	public void setProgressListener(UploadProgressListener listener) {
		mListener = listener;
	}
	
	@Override
	protected String getCommand() {
		return "uc_publish_car";
	}

	/**
	 * Order matters here. The zip is built and all fields are checked by appendParam before
	 * anything is written to dos, so a failure leaves the stream empty.
	 */
	@Override
	protected void writeHttpPostBoundaryData(Context context, DataOutputStream dos) throws Exception {
		// 1. 压缩图片.
		if(!zipPicFiles()) {
			throw new RuntimeException("zip pic file failed..");
		}
		
		// 2. 写入参数.
		StringBuilder sb = new StringBuilder();
		
		String brandId = mSellCarsModel.getBrandId();
		appendParam(sb, "brandId", brandId);
		// A brandId of "-2" makes brand name, gearbox and output volume required extra fields. Any
		// other brandId omits them.
		if(brandId.equals("-2")) {
			appendParam(sb, "brandName", mSellCarsModel.getBrandName());
			appendParam(sb, "gearbox", "" + mSellCarsModel.getGearbox());
			appendParam(sb, "outputVolume", "" + mSellCarsModel.getOutputVolume());
		}
		
		// 如果非新车上报, 是编辑车源, 就添加car_id参数.
		if(!mSellCarsModel.isPublishNewCar()) {
			// Only edits of an existing listing send car_id. A new listing is identified by its
			// fields alone.
			appendParam(sb, "car_id", "" + mSellCarsModel.getId());
		}
		
		appendParam(sb, "includeTransfer", "" + mSellCarsModel.getIncludeTransfer());
		appendParam(sb, "prePrice", mSellCarsModel.getPrePrice());
		appendParam(sb, "mileage", mSellCarsModel.getMileage());
		appendParam(sb, "cityCode", mSellCarsModel.getCityCode());
		appendParam(sb, "carColor", "" + mSellCarsModel.getCarColor());
		appendParam(sb, "owner", mSellCarsModel.getOwner());
		appendParam(sb, "phone", mSellCarsModel.getPhone());
		appendParam(sb, "regDate", mSellCarsModel.getRegDate());
		
		// Any of the three dates equal to the localized out-of-date string is replaced with a 1970
		// placeholder before sending. This also overwrites the value stored in the model.
		String out_date = context.getString(R.string.out_of_date);
		if(out_date.equals(mSellCarsModel.getUseRange())) {
			mSellCarsModel.setUseRange("1970");
		}
		appendParam(sb, "useRange", mSellCarsModel.getUseRange());
		
		if(out_date.equals(mSellCarsModel.getAnnualExamination())) {
			mSellCarsModel.setAnnualExamination("1970-01");
		}
		
		appendParam(sb, "annualExamination", mSellCarsModel.getAnnualExamination());
		
		if(out_date.equals(mSellCarsModel.getVehicleInsurance())) {
			mSellCarsModel.setVehicleInsurance("1970-01");
		}
		
		appendParam(sb, "vehicleInsurance", mSellCarsModel.getVehicleInsurance());
		appendParam(sb, "vehicleLicense", "" + mSellCarsModel.getVehicleLicense());
		appendParam(sb, "registrationCertificate", "" + mSellCarsModel.getRegistrationCertificate());
		appendParam(sb, "invoice", "" + mSellCarsModel.getInvoice());
		appendParam(sb, "contactTime", "" + mSellCarsModel.getContactTime());
		// QQ and ownerDes are optional and are skipped when empty, because appendParam would throw
		// on an empty value.
		if(!TextUtils.isEmpty(mSellCarsModel.getQQ())) {
			appendParam(sb, "QQ", mSellCarsModel.getQQ());
		}
		if(!TextUtils.isEmpty(mSellCarsModel.getOwnerDes())) {
			appendParam(sb, "ownerDes", mSellCarsModel.getOwnerDes());
		}
		
		// Header of the file part, using the same boundary as the fields. Its filename is the car
		// id plus ".zip", the same name the zip was written under.
		sb.append("------WebKitFormBoundaryMUvOZK7PK9dJE0vy")
			.append("\r\n")
			.append("Content-Disposition: form-data; name=\"carPhotos\"; filename=\""
					+ getResultZipFileName() + "\"")
			.append("\r\n");
		
		sb.append("Content-Type: application/octet-stream").append("\r\n");
		sb.append("\r\n");
		
		File zipFile = new File(getResultZipFilePath());
		byte[] sbByte = sb.toString().getBytes();
		// The total is padded by 2%, so the reported percent stays below 100. For example, 1,000
		// header bytes plus 99,000 zip bytes gives 102,000. After the header that is 1000/102000,
		// or 0%; after the whole zip it is 100000/102000, or 98%.
		long totalLenToUpload = (long) ((sbByte.length + zipFile.length()) * 1.02);
		long uploaded = 0;
		dos.write(sbByte);
		uploaded += sbByte.length;
		
		int percent = (int) (((float)uploaded / totalLenToUpload) * 100);
		mHandler.post(new PercentRunnable(percent));
		
		InputStream fis = new FileInputStream(zipFile);
		// Reads in 100 KB chunks. Each chunk is followed by a 100 ms sleep and one progress post.
		byte[] buffer = new byte[102400];
		int len = 0;
		while((len = fis.read(buffer)) != -1) {
			dos.write(buffer, 0, len);
			
			uploaded += len;
			percent = (int) (((float)uploaded / totalLenToUpload) * 100);
			
			Thread.sleep(100);
			mHandler.post(new PercentRunnable(percent));
		}
		
		fis.close();
		// A CRLF after the zip bytes closes the file part.
		sbByte = "\r\n".getBytes();
		dos.write(sbByte); 
	}
	
	/**
	 * Adds one form-data part. A null or empty value throws a RuntimeException naming the key.
	 * Because the builder is only written later, no field reaches the stream when this throws.
	 */
	private void appendParam(StringBuilder sb, String key, String value) {
		if(TextUtils.isEmpty(value)) {
			throw new RuntimeException(key + " can not be empty");
		}
		
		sb.append("------WebKitFormBoundaryMUvOZK7PK9dJE0vy")
			.append("\r\n")
			.append("Content-Disposition: form-data; name=\"" + key + "\"")
			.append("\r\n")
			.append("\r\n")
			.append(value)
			.append("\r\n");
	}
	
	private String getResultZipFilePath() {
		String path = Config.CAR_IMG_DIR + File.separator + getResultZipFileName();
		return path;
	}
	
	/**
	 * The zip is named after the car id, so every publish of the same car writes to the same path.
	 */
	private String getResultZipFileName() {
		return mSellCarsModel.getId() + ".zip";
	}
	
	/**
	 * Returns false when the car's image folder is missing or empty, or when it has no p0.jpg.
	 * Only p0.jpg through p5.jpg are zipped; other files in the folder are ignored.
	 */
	private boolean zipPicFiles() {
		boolean success = false;
		
		// 1. 拿到文件夹下的文件.
		String pathSrc = Config.CAR_IMG_DIR + File.separator + mSellCarsModel.getId();
		File srcFolder = new File(pathSrc);
		if(!srcFolder.exists()) return success;
		
		File[] files = srcFolder.listFiles();
		if(files == null || files.length == 0) return success;
		
		// 2. 判断文件名是否符合规定.
		ArrayList<File> fileList = new ArrayList<File>();
		boolean hasPushLifeImg = false;
		for(File f : files) {
			String imgName = f.getName();
			// p0.jpg is required. Without it, no zip is made even if p1 to p5 exist.
			if(imgName.equals("p0.jpg")) {
				fileList.add(f);
				hasPushLifeImg = true;
			} else if(imgName.equals("p1.jpg") || imgName.equals("p2.jpg") || imgName.equals("p3.jpg")
			|| imgName.equals("p4.jpg") || imgName.equals("p5.jpg")) {
				fileList.add(f);
			}
		}
		
		// 3. 开始压缩图片.
		if(hasPushLifeImg && fileList.size() != 0) {
			File zipFile = new File(getResultZipFilePath());
			// Success depends on ZipUtils alone, and writeHttpPostBoundaryData refuses to send
			// anything when it is false.
			success = ZipUtils.zipFiles(fileList, zipFile);
		}

		return success;
	}
}
