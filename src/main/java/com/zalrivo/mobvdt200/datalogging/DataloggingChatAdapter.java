/*
 * Shows a list of chat messages in eight row layouts, picking each layout from the message's type
 * and sender side, and starts uploads, audio playback and file opening from row clicks.
 * getItemViewType packs the message type and sender side into one int and maps it to a view type.
 * getView inflates a holder per type and fills it from the item. For sent audio and file rows,
 * bindAttachmentState keeps one upload listener per attachment id in uploadTasks and queues the
 * file. handler updates holders or removes items in response to what messages it gets.
 */
package com.zalrivo.mobvdt200.datalogging;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.common.util.FileUtils;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.DataloggingAttachmentBean;
import com.zalrivo.mobvdt200.bean.DataloggingChatBean;
import com.zalrivo.mobvdt200.datalogging.media.AudioPlayer;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingMedia;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.FileSizeFormatter;
import com.zalrivo.pdfpreview.util.PdfUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataloggingChatAdapter extends ArrayAdapter<DataloggingChatBean> implements View.OnClickListener {

	/**
	 * Used to inflate rows, read resources, start viewer activities and look up each item's
	 * attachment.
	 */
	private Context context;
	private LayoutInflater inflater;
	private FileSizeFormatter sizeFormatter = FileSizeFormatter.getInstance();
	/**
	 * The same shared player both measures clip durations in getView and plays clips in
	 * toggleAudioPlayback.
	 */
	private AudioPlayer audioPlayer = AudioPlayer.getInstance();
	private OnResendListener resendListener;
	/**
	 * The item last started by toggleAudioPlayback, or null; it is compared by reference to decide
	 * whether a tap stops or starts playback.
	 */
	private DataloggingChatBean playingItem;
	private ChatFtpConnectionManager uploadManager;
	private OnItemActionListener actionListener;
	/**
	 * 300 * 1024 = 307200 bytes; a received image file smaller than this is shown inline, and a
	 * larger one is shown as a file row.
	 */
	private final long previewSizeLimit = 300 * 1024;
	/**
	 * Maps attachment id to its upload listener so each attachment gets one listener across
	 * rebinds. It is synchronized because the same map is handed to every ChatItemUploadListener.
	 */
	private Map<Integer, ChatItemUploadListener> uploadTasks;

	public DataloggingChatAdapter(Context context, int resource, List<DataloggingChatBean> objects) {
		super(context, resource, objects);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.uploadManager = ChatFtpConnectionManager.getInstance();
		// The map starts empty; bindAttachmentState fills it and the cancel click removes entries.
		this.uploadTasks = Collections.synchronizedMap(new HashMap<Integer, ChatItemUploadListener>());
	}

	@Override
	public int getItemViewType(int position) {
		// Any flag not matched below keeps 0, the sent-text layout.
		int type = 0;
		DataloggingChatBean item = getItem(position);
		int msgType = item.getMsgType();
		int fromType = item.getFromType();
		// message type in the high 16 bits, sender direction in the low bits
		int flag = (msgType << 16) | fromType;
		// For example, a received image with msgType 3 and fromType 1 gives (3 << 16) | 1 = 196608
		// + 1 = 196609.
		switch (flag) {
			// Sent items (fromType 0) of message types 0, 3, 7 and 8 give 0, 196608, 458752 and
			// 524288, and all use the sent file row, type 5.
			case 0:
			case 196608:
			case 458752:
			case 524288:
				type = 5;
				break;
			case 196609:
				// The attachment bean is used without a null check, so every received image item
				// must have one.
				DataloggingAttachmentBean attach = item.getDataloggingAttachmentBean(context);
				String path = attach.getLocalPath();
				if (path != null) {
					File file = new File(path);
					if (file.exists()) {
						long size = file.length();
						if (size < previewSizeLimit) {
							type = 6;
							// This break leaves the whole switch with type 6, and any other
							// outcome falls into the received-file cases below.
							break;
						}
					}
				}
				// missing or large images are shown as a file item
			case 1:
			// Received message types 0, 7 and 8 (flags 1, 458753 and 524289) use the received file
			// row, type 2.
			case 458753:
			case 524289:
				type = 2;
				break;
			// Message type 1 is text: 65536 is sent and goes to the right layout, 65537 is
			// received and goes to the left one.
			case 65536:
				type = 0;
				break;
			case 65537:
				type = 1;
				break;
			// Message type 2 is audio: 131072 (sent) maps to type 4 and 131073 (received) maps to
			// type 3.
			case 131072:
				type = 4;
				break;
			case 131073:
				type = 3;
				break;
			// 327681 is (5 << 16) | 1, a received message type 5, which gets the upgrade row.
			case 327681:
				type = 7;
				break;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// This must stay above the largest value getItemViewType returns (0 to 7), because
		// ListView only recycles views for types below this count.
		return 8;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DataloggingChatBean item = getItem(position);

		// A recycled convertView always comes from the same view type, so its tag already holds
		// the matching holder and only new rows are inflated here.
		if (convertView == null) {
			switch (getItemViewType(position)) {
				case 0:
					convertView = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
					RightTextViewHolder rightTextHolder = new RightTextViewHolder();
					rightTextHolder.container = convertView.findViewById(R.id.item);
					rightTextHolder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
					rightTextHolder.contentText = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					rightTextHolder.failView = (TextView) convertView.findViewById(R.id.fail);
					rightTextHolder.resendButton = (Button) convertView.findViewById(R.id.resend);
					convertView.setTag(rightTextHolder);
					break;
				case 1:
					convertView = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
					LeftTextViewHolder leftTextHolder = new LeftTextViewHolder();
					leftTextHolder.container = convertView.findViewById(R.id.item);
					leftTextHolder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
					leftTextHolder.contentText = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					convertView.setTag(leftTextHolder);
					break;
				case 2:
					convertView = inflater.inflate(R.layout.file_item_left, null);
					LeftFileViewHolder leftFileHolder = new LeftFileViewHolder();
					leftFileHolder.container = convertView.findViewById(R.id.file_item_view);
					leftFileHolder.typeIcon = (ImageView) convertView.findViewById(R.id.img_label);
					leftFileHolder.fileName = (TextView) convertView.findViewById(R.id.file_name);
					leftFileHolder.fileInfo = (TextView) convertView.findViewById(R.id.file_info);
					leftFileHolder.openButton = (ImageButton) convertView.findViewById(R.id.open_file);
					convertView.setTag(leftFileHolder);
					break;
				case 3:
					convertView = inflater.inflate(R.layout.audio_item_left, null);
					LeftAudioViewHolder leftAudioHolder = new LeftAudioViewHolder();
					leftAudioHolder.container = convertView.findViewById(R.id.audio_left);
					leftAudioHolder.volumeIcon = (ImageView) convertView.findViewById(R.id.audio_volume);
					leftAudioHolder.receivedTime = (TextView) convertView.findViewById(R.id.received_time);
					leftAudioHolder.duration = (TextView) convertView.findViewById(R.id.duration);
					convertView.setTag(leftAudioHolder);
					break;
				case 4:
					convertView = inflater.inflate(R.layout.audio_item_right, null);
					RightAudioViewHolder rightAudioHolder = new RightAudioViewHolder();
					rightAudioHolder.container = convertView.findViewById(R.id.audio_right);
					rightAudioHolder.volumeIcon = (ImageView) convertView.findViewById(R.id.audio_volume);
					rightAudioHolder.duration = (TextView) convertView.findViewById(R.id.duration);
					rightAudioHolder.receivedTime = (TextView) convertView.findViewById(R.id.received_time);
					rightAudioHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);

					rightAudioHolder.failView = (TextView) convertView.findViewById(R.id.fail);
					rightAudioHolder.resendButton = (Button) convertView.findViewById(R.id.resend);
					convertView.setTag(rightAudioHolder);
					break;
				case 5:
					convertView = inflater.inflate(R.layout.file_item_right, null);
					RightFileViewHolder rightFileHolder = new RightFileViewHolder();
					rightFileHolder.container = convertView.findViewById(R.id.file_item_view);
					rightFileHolder.fileName = (TextView) convertView.findViewById(R.id.file_name);
					rightFileHolder.progressLayout = convertView.findViewById(R.id.progress_layout);
					rightFileHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
					rightFileHolder.statusText = (TextView) convertView.findViewById(R.id.status);
					rightFileHolder.fileInfo = (TextView) convertView.findViewById(R.id.file_info);
					rightFileHolder.typeIcon = (ImageView) convertView.findViewById(R.id.img_label);
					rightFileHolder.controlButton = (Button) convertView.findViewById(R.id.control);
					rightFileHolder.openButton = (ImageButton) convertView.findViewById(R.id.open_file);
					rightFileHolder.failView = (TextView) convertView.findViewById(R.id.fail);
					convertView.setTag(rightFileHolder);
					break;
				case 6:
					convertView = inflater.inflate(R.layout.img_item_left, null);
					ImageViewHolder imageHolder = new ImageViewHolder();
					imageHolder.container = convertView.findViewById(R.id.img_left);
					imageHolder.content = (ImageView) convertView.findViewById(R.id.content);
					imageHolder.receivedTime = (TextView) convertView.findViewById(R.id.received_time);
					convertView.setTag(imageHolder);
					break;
				case 7:
					convertView = inflater.inflate(R.layout.upgrade_item_left, null);
					UpgradeViewHolder upgradeHolder = new UpgradeViewHolder();
					upgradeHolder.container =  convertView.findViewById(R.id.upgrade_left);
					upgradeHolder.receivedTime = (TextView) convertView.findViewById(R.id.received_time);
					upgradeHolder.versionName = (TextView) convertView.findViewById(R.id.version_name);
					upgradeHolder.upgradeButton = (Button) convertView.findViewById(R.id.upgrade);
					convertView.setTag(upgradeHolder);
					break;
				}
		}

		// Every branch below sets all fields it uses, because a recycled row still shows the
		// previous item's text, visibility and tags.
		Object tag = convertView.getTag();

		if (tag instanceof RightTextViewHolder) {
			((RightTextViewHolder) tag).container.setOnClickListener(this);
			((RightTextViewHolder) tag).sendTime.setText(DataloggingMedia.formatTime(item.getCreateTime()));
			((RightTextViewHolder) tag).contentText.setText(item.getContent());
			// The resend button is tagged with the item so onResendClick can read which message to
			// resend.
			if (item.isFailed()) {
				((RightTextViewHolder) tag).failView.setVisibility(View.VISIBLE);
				((RightTextViewHolder) tag).resendButton.setVisibility(View.VISIBLE);
			} else {
				((RightTextViewHolder) tag).failView.setVisibility(View.GONE);
				((RightTextViewHolder) tag).resendButton.setVisibility(View.GONE);
			}
			((RightTextViewHolder) tag).resendButton.setTag(item);
			((RightTextViewHolder) tag).resendButton.setOnClickListener(this);
		} else if (tag instanceof LeftTextViewHolder) {
			((LeftTextViewHolder) tag).container.setOnClickListener(this);
			((LeftTextViewHolder) tag).sendTime.setText(DataloggingMedia.formatTime(item.getCreateTime()));
			((LeftTextViewHolder) tag).contentText.setText(item.getContent());
		} else if (tag instanceof LeftFileViewHolder) {
			((LeftFileViewHolder) tag).container.setTag(item);
			((LeftFileViewHolder) tag).container.setOnClickListener(this);
			((LeftFileViewHolder) tag).openButton.setTag(item);
			((LeftFileViewHolder) tag).openButton.setOnClickListener(this);
			// These are the four message types getItemViewType sends to file rows.
			if (item.getMsgType() == 3) {
				((LeftFileViewHolder) tag).typeIcon.setImageResource(R.drawable.img_file_transfer);
			} else if (item.getMsgType() == 7) {
				((LeftFileViewHolder) tag).typeIcon.setImageResource(R.drawable.pdf_file_transfer);
			} else if (item.getMsgType() == 8) {
				((LeftFileViewHolder) tag).typeIcon.setImageResource(R.drawable.zip_file_transfer);
			} else if (item.getMsgType() == 0) {
				((LeftFileViewHolder) tag).typeIcon.setImageResource(R.drawable.other_file_transfer);
			}
			// Received files take their display name from the server path, whereas sent files use
			// the local path.
			DataloggingAttachmentBean attach = item.getDataloggingAttachmentBean(context);
			((LeftFileViewHolder) tag).fileName.setText(getFileName(attach.getServerPath()));
			// A null local path makes new File throw. The exception is printed and fileInfo keeps
			// the text it already had.
			try {
				File file = new File(attach.getLocalPath());
				((LeftFileViewHolder) tag).fileInfo.setText(sizeFormatter.getFormattedFileSize(file) + " (" + DataloggingMedia.formatTime(item.getCreateTime()) + " )");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (tag instanceof LeftAudioViewHolder) {
			((LeftAudioViewHolder) tag).receivedTime.setText(DataloggingMedia.formatTime(item.getCreateTime()));
			DataloggingAttachmentBean attach = item.getDataloggingAttachmentBean(context);
			File file = new File(attach.getLocalPath());
			// Click handling and the duration label are bound only when the audio file is on disk.
			if (file.exists()) {
				((LeftAudioViewHolder) tag).container.setTag(item);
				((LeftAudioViewHolder) tag).container.setOnClickListener(this);
				// The duration is measured once and cached on the item as text. For example,
				// 125000 ms gives 2 minutes and 125 % 60 = 5 seconds, so the label reads 2'5",
				// while 45000 ms gives only 45".
				if (item.getDuration() == null) {
					// Loading the file into the shared player is how the length is read, so this
					// runs on the UI thread during binding.
					audioPlayer.loadFile(file.getAbsolutePath());
					long duration = audioPlayer.getDuration();
					StringBuilder sb = new StringBuilder();
					// minute
					if (duration / 1000 / 60 > 0) {
						sb.append(String.format("%d'", duration / 1000 / 60));
					}
					// second
					sb.append(String.format("%d\"", duration / 1000 % 60));
					item.setDuration(sb.toString());

				}
				((LeftAudioViewHolder) tag).duration.setText(item.getDuration());
			}
		} else if (tag instanceof RightAudioViewHolder) {
			((RightAudioViewHolder) tag).container.setTag(item);
			((RightAudioViewHolder) tag).container.setOnClickListener(this);
			((RightAudioViewHolder) tag).receivedTime.setText(DataloggingMedia.formatTime(item.getCreateTime()));
			DataloggingAttachmentBean attach = item.getDataloggingAttachmentBean(context);
			File file = new File(attach.getLocalPath());
			if (file.exists()) {
				// Same one-time duration formatting as the received audio row, cached on the item.
				if (item.getDuration() == null) {
					audioPlayer.loadFile(file.getAbsolutePath());
					long duration = audioPlayer.getDuration();
					StringBuilder sb = new StringBuilder();
					// minute
					if (duration / 1000 / 60 > 0) {
						sb.append(String.format("%d'", duration / 1000 / 60));
					}
					// second
					sb.append(String.format("%d\"", duration / 1000 % 60));
					item.setDuration(sb.toString());

				}
				((RightAudioViewHolder) tag).duration.setText(item.getDuration());
				// The resend button gets its tag and listener only while the item is failed.
				if (item.isFailed()) {
					((RightAudioViewHolder) tag).failView.setVisibility(View.VISIBLE);
					((RightAudioViewHolder) tag).resendButton.setVisibility(View.VISIBLE);
					((RightAudioViewHolder) tag).resendButton.setTag(item);
					((RightAudioViewHolder) tag).resendButton.setOnClickListener(this);

				} else {
					((RightAudioViewHolder) tag).failView.setVisibility(View.GONE);
					((RightAudioViewHolder) tag).resendButton.setVisibility(View.GONE);
				}
				// Upload state is bound only when the local file exists, after the fail views are
				// set.
				bindAttachmentState(item, tag);
			}
		} else if (tag instanceof RightFileViewHolder) {
			final DataloggingAttachmentBean attach = item.getDataloggingAttachmentBean(context);
			((RightFileViewHolder) tag).fileName.setText(getFileName(attach.getLocalPath()));
			((RightFileViewHolder) tag).container.setTag(item);
			((RightFileViewHolder) tag).container.setOnClickListener(this);
			((RightFileViewHolder) tag).openButton.setTag(item);
			((RightFileViewHolder) tag).openButton.setOnClickListener(this);
			if (item.getMsgType() == 3) {
				((RightFileViewHolder) tag).typeIcon.setImageResource(R.drawable.img_file_transfer);
			} else if (item.getMsgType() == 7) {
				((RightFileViewHolder) tag).typeIcon.setImageResource(R.drawable.pdf_file_transfer);
			} else if (item.getMsgType() == 8) {
				((RightFileViewHolder) tag).typeIcon.setImageResource(R.drawable.zip_file_transfer);
			} else if (item.getMsgType() == 0) {
				((RightFileViewHolder) tag).typeIcon.setImageResource(R.drawable.other_file_transfer);
			}
			try {
				String path = attach.getLocalPath();
				// An empty or null local path hides the row's parts and returns before any upload
				// state is bound.
				if (PdfUtils.isNullOrEmpty(path)) {
					((RightFileViewHolder) tag).container.setVisibility(View.GONE);
					((RightFileViewHolder) tag).fileName.setVisibility(View.GONE);
					((RightFileViewHolder) tag).openButton.setVisibility(View.GONE);
					((RightFileViewHolder) tag).typeIcon.setVisibility(View.GONE);
					return convertView;
				}
				// A recycled row may still be hidden by an earlier item without a local path.
				((RightFileViewHolder) tag).container.setVisibility(View.VISIBLE);
				((RightFileViewHolder) tag).fileName.setVisibility(View.VISIBLE);
				((RightFileViewHolder) tag).openButton.setVisibility(View.VISIBLE);
				((RightFileViewHolder) tag).typeIcon.setVisibility(View.VISIBLE);

				// Size comes from the local file, and time from the item's creation time.
				File file = new File(path);
				((RightFileViewHolder) tag).fileInfo.setText(sizeFormatter.getFormattedFileSize(file) + " (" + DataloggingMedia.formatTime(item.getCreateTime()) + " )");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs even if the try block threw, so upload binding does not depend on the size
			// label.
			bindAttachmentState(item, tag);
		} else if (tag instanceof ImageViewHolder) {
			// The decoded bitmap is cached on the item so that scrolling does not decode the file
			// again. If decoding returns null, nothing is cached, the next bind tries again, and
			// the image view is cleared.
			if (item.getRoundBitmap() == null) {
				Bitmap bitmap = BitmapFactory.decodeFile(item.getDataloggingAttachmentBean(context).getLocalPath());
				if (bitmap != null) {
					item.setRoundBitmap(bitmap);
				}
			}
			((ImageViewHolder) tag).content.setImageBitmap(item.getRoundBitmap());
			((ImageViewHolder) tag).container.setOnClickListener(this);
			((ImageViewHolder) tag).container.setTag(item);
			((ImageViewHolder) tag).receivedTime.setText(DataloggingMedia.formatTime(item.getCreateTime()));
		} else if (tag instanceof UpgradeViewHolder) {
			((UpgradeViewHolder) tag).container.setOnClickListener(this);
			String content = item.getContent();
			// Content such as swt000000000000000001,V1.2 ("swt", 18 digits, a comma, then text)
			// shows V1.2. Anything else shows the generic upgrade label.
			if (content != null && content.matches("^swt[0-9]{18},.+")) {
				((UpgradeViewHolder) tag).versionName.setText(content.substring(content.indexOf(',') + 1));
			} else {
				((UpgradeViewHolder) tag).versionName.setText(R.string.datalogging_software_upgrade);
			}
			((UpgradeViewHolder) tag).upgradeButton.setTag(item);
			((UpgradeViewHolder) tag).upgradeButton.setOnClickListener(this);
			((UpgradeViewHolder) tag).receivedTime.setText(DataloggingMedia.formatTime(item.getCreateTime()));
		}
		
		return convertView;
	}

	// get FileName from path
	public static String getFileName(String path) {
		// Returns the text after the last '/', so a/b/c.pdf gives c.pdf and a path ending in '/'
		// gives an empty string. A null path, or one with no '/', gives null.
		if (path != null && path.contains("/")) {
			return path.substring(path.lastIndexOf("/") + 1, path.length());
		} else {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		// File row containers, open buttons and image rows open the attachment; every one of these
		// views is tagged with its item during binding.
		if (v.getId() == R.id.file_item_view || v.getId() == R.id.content || v.getId() == R.id.open_file || v.getId() == R.id.img_left) {
			openFile(v);
		} else if (v.getId() == R.id.audio_left || v.getId() == R.id.audio_right) {
			toggleAudioPlayback(v);
		} else if (v.getId() == R.id.resend) {
			onResendClick(v);
		} else if (v.getId() == R.id.upgrade) {
			openUpgradeLink(v);
		}
	}

	/**
	 * The URL passed on is the part before the first comma, for example swt000000000000000001 from
	 * swt000000000000000001,V1.2. It is null when the content does not match the upgrade pattern.
	 */
	private void openUpgradeLink(View v) {
		final DataloggingChatBean item = (DataloggingChatBean) v.getTag();
		String link = item.getContent();
		String url = null;

		if(link != null && link.matches("^swt[0-9]{18},.+")) {
		    url = link.substring(0, link.indexOf(','));
		}

		AppConfig.showMessage(context, url);
	}

	private void onResendClick(View v) {
		DataloggingChatBean item = (DataloggingChatBean) v.getTag();
		// A resend click does nothing until setResendListener has been called.
		if (resendListener != null) {
			resendListener.onResend(item);
		}
	}

	private void toggleAudioPlayback(View view) {
		// Stopping first means a tap always ends the current clip, whether it turns the same item
		// off or switches to another one.
		audioPlayer.stopPlaying();

		DataloggingChatBean item = (DataloggingChatBean) view.getTag();
		// A second tap on the playing item only clears playingItem, which toggles playback off.
		if (playingItem == item) {
			playingItem = null;
		} else {

			final DataloggingAttachmentBean attach = item.getDataloggingAttachmentBean(context);

			File audioFile = new File(attach.getLocalPath());

			// When the file is missing, playingItem is cleared so the previous item is no longer
			// treated as playing.
			if (!audioFile.exists()) {
				playingItem = null;
				return;
			}

			playingItem = item;
			audioPlayer.loadFile(audioFile.getAbsolutePath());
			audioPlayer.play();
			final ImageView volumeIcon = (ImageView) view.findViewById(R.id.audio_volume);
			// fromType 1 marks received rows, which use the left-facing animation.
			if (item.getFromType() == 1) {
				volumeIcon.setImageResource(R.drawable.playing_left);
			} else {
				volumeIcon.setImageResource(R.drawable.playing_right);
			}
			// The playing drawables must be animation lists, or this cast fails.
			final AnimationDrawable animation = (AnimationDrawable) volumeIcon.getDrawable();
			// On completion the icon goes back to a static drawable. playingItem is not cleared,
			// so the next tap on that item only resets it and a further tap plays it again.
			audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					animation.stop();
					if (item.getFromType() == 1) {
						volumeIcon.setImageResource(R.drawable.audio_volume_full);
					} else {
						volumeIcon.setImageResource(R.drawable.audio_full_right);
					}
				}
			});
			animation.start();
		}

	}

	private void openFile(View v) {
		final DataloggingChatBean item = (DataloggingChatBean) v.getTag();
		DataloggingAttachmentBean attach = item.getDataloggingAttachmentBean(context);
		// Items with no local path cannot be opened, so the click is ignored.
		if(PdfUtils.isNullOrEmpty(attach.getLocalPath())){
			return;
		}
		File file = new File(attach.getLocalPath());

		// Only message type 3 (viewed as image/png) and type 7 (viewed as application/pdf) open
		// here; other types do nothing on click.
		if (item.getMsgType() == 3) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(toViewerUri(file, intent), "image/png");
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, R.string.class_not_find, Toast.LENGTH_LONG).show();
			}
		} else if (item.getMsgType() == 7) {
			try {
				Intent intent = PdfUtils.createOpenFileIntent(file.getAbsolutePath());
				// The data and type from PdfUtils are replaced with a Uri the viewer app can read.
				intent.setDataAndType(toViewerUri(file, intent), "application/pdf");
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				String title = context.getResources().getString(R.string.message);
				String content = context.getString(R.string.datalogging_not_find_reader);
				// With no PDF reader installed, a dialog with a single button that cancels it is
				// shown.
				DialogFactory.newConfirmBuilder(context,
						title,
						content,
						false,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null) {
									dialog.cancel();
								}
							}
						}).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * From Android 7 on a file Uri may not leave the app, so the viewer gets the file through the
	 * app's FileProvider, with read access granted by the intent.
	 */
	private Uri toViewerUri(File file, Intent intent) {
		if (Build.VERSION.SDK_INT >= 24) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// FileProvider needs this authority to match a provider declared in the manifest, and
			// the file must sit under its configured paths, or it throws IllegalArgumentException.
			return FileProvider.getUriForFile(context, "com.zalrivo.mobvdt200.fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	/**
	 * Each holder caches the views of one row layout, found once at inflation and kept as the
	 * row's tag.
	 */
	public static class RightTextViewHolder {
		public View container;
		public TextView sendTime;
		public TextView contentText;
		public TextView failView;
		public Button resendButton;

	}

	public static class LeftTextViewHolder {
		public View container;
		public TextView sendTime;
		public TextView contentText;
	}

	public static class LeftFileViewHolder {
		public View container;
		public ImageView typeIcon;
		public TextView fileName;
		public TextView fileInfo;
		public ImageButton openButton;
	}

	/**
	 * controlButton's tag sets its mode: null means a click cancels the upload, and non-null means
	 * a click retries it.
	 */
	public static class RightFileViewHolder {
		public View container;//clickable area
		public TextView fileName;
		public View progressLayout;
		public ProgressBar progressBar;
		public TextView statusText;
		public TextView fileInfo;
		public ImageView typeIcon;
		public Button controlButton;
		public ImageButton openButton;
		public TextView failView;
	}

	public static class LeftAudioViewHolder {
		public View container;
		public ImageView volumeIcon;
		public TextView duration;
		public TextView receivedTime;
	}

	public static class RightAudioViewHolder {
		public View container;
		public ImageView volumeIcon;
		public TextView duration;
		public TextView receivedTime;
		public ProgressBar progressBar;
		public TextView failView;
		public Button resendButton;
	}

	public static class ImageViewHolder {
		public View container;
		public ImageView content;
		public TextView receivedTime;
	}
	
	public static class UpgradeViewHolder {
		public View container;
		public TextView versionName;
		public Button upgradeButton;
		public TextView receivedTime;
	}

	/**
	 * Receives the failed item when its resend button is clicked.
	 */
	public interface OnResendListener {
		public void onResend(DataloggingChatBean dataloggingChatBean);
	}

	/**
	 * Shows a sent attachment's upload state and starts or restarts its upload. Status 1 shows the
	 * finished layout, 2 shows progress, 3 shows failure, and any other value queues the upload
	 * and sets 2.
	 */
	private void bindAttachmentState(DataloggingChatBean item, Object tag) {
		final DataloggingAttachmentBean attach = item.getDataloggingAttachmentBean(context);

		final String path = attach.getLocalPath();
		// Returning here binds no listener, so rows without a local path never upload.
		if(PdfUtils.isNullOrEmpty(path)){
			return;
		}

		// A finished attachment only needs its final layout; no temp copy or listener is created.
		if (attach.getSendSatus() == 1 && tag instanceof RightAudioViewHolder) {
			((RightAudioViewHolder) tag).progressBar.setVisibility(View.GONE);
			((RightAudioViewHolder) tag).receivedTime.setVisibility(View.VISIBLE);
		} else if (attach.getSendSatus() == 1 && tag instanceof RightFileViewHolder) {
			((RightFileViewHolder) tag).progressLayout.setVisibility(View.GONE);
			((RightFileViewHolder) tag).fileInfo.setVisibility(View.VISIBLE);
			((RightFileViewHolder) tag).controlButton.setVisibility(View.GONE);
			((RightFileViewHolder) tag).openButton.setVisibility(View.VISIBLE);
			((RightFileViewHolder) tag).failView.setVisibility(View.GONE);
		} else {
			final File file = new File(path);
			if (!file.exists()) {
				return;
			}

			// The file is copied to a temp path before any listener is registered, so a failed
			// copy leaves the row without upload handling.
			if (!copyToTempPath(attach)) {
				return;
			}

			// An existing listener for this attachment id is reused, so rebinding the row never
			// adds a second listener.
			if (!uploadTasks.containsKey(attach.getId()) && file != null) {
				uploadTasks.put(
						attach.getId(),
						new ChatItemUploadListener(
								context, handler, item, tag,
								actionListener, uploadTasks, file.length()));
			}

			final ChatItemUploadListener uploadListener = uploadTasks.get(attach.getId());

			// The listener is given the holder being bound now and the current status.
			uploadListener.updateProgress(tag, attach.getSendSatus());


			// A final copy lets the click listener below reach the holder.
			final Object holder = tag;
			if (tag instanceof RightFileViewHolder) {
				((RightFileViewHolder) tag).controlButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In cancel mode the upload is cancelled, the listener entry is dropped,
						// actionListener is told, and the item leaves the adapter.
						// setActionListener must have been called before this click.
						if (v.getTag() == null) {
							uploadManager.cancelFile(attach);

							uploadTasks.remove(attach.getId());

							actionListener.onItemRemoved(item);

							remove(item);
						} else {
							//for error layout
							v.setTag(null);
							((RightFileViewHolder) holder).progressLayout.setVisibility(View.VISIBLE);
							((RightFileViewHolder) holder).fileInfo.setVisibility(View.GONE);
							((RightFileViewHolder) holder).controlButton.setVisibility(View.VISIBLE);
							((RightFileViewHolder) holder).controlButton.setText(context.getResources().getString(R.string.cancel));
							((RightFileViewHolder) holder).openButton.setVisibility(View.GONE);
							((RightFileViewHolder) holder).failView.setVisibility(View.GONE);

							uploadManager.openConnection();
							uploadManager.addFile(attach, uploadListener);
							attach.setSendSatus(2);
						}
					}
				});
			}

			// Status 2 means the file is already queued, so only the layout is set and nothing is
			// queued again.
			if (attach.getSendSatus() == 2) {
				if (tag instanceof RightAudioViewHolder) {
					((RightAudioViewHolder) tag).progressBar.setVisibility(View.VISIBLE);
					((RightAudioViewHolder) tag).receivedTime.setVisibility(View.GONE);
				} else if (tag instanceof RightFileViewHolder) {
					((RightFileViewHolder) tag).progressLayout.setVisibility(View.VISIBLE);
					((RightFileViewHolder) tag).fileInfo.setVisibility(View.GONE);
					((RightFileViewHolder) tag).controlButton.setVisibility(View.VISIBLE);
					((RightFileViewHolder) tag).controlButton.setTag(null);
					((RightFileViewHolder) tag).controlButton.setText(context.getResources().getString(R.string.cancel));
					((RightFileViewHolder) tag).openButton.setVisibility(View.GONE);
					((RightFileViewHolder) tag).failView.setVisibility(View.GONE);
				}
			} else if (attach.getSendSatus() == 3 && tag instanceof RightFileViewHolder) {
				((RightFileViewHolder) tag).progressLayout.setVisibility(View.GONE);
				((RightFileViewHolder) tag).fileInfo.setVisibility(View.GONE);
				((RightFileViewHolder) tag).controlButton.setVisibility(View.VISIBLE);
				((RightFileViewHolder) tag).controlButton.setTag(new Object());
				((RightFileViewHolder) tag).controlButton.setText(context.getResources().getString(R.string.upload_retry));
				((RightFileViewHolder) tag).openButton.setVisibility(View.GONE);
				((RightFileViewHolder) tag).failView.setVisibility(View.VISIBLE);
			} else if (attach.getSendSatus() == 3 && tag instanceof RightAudioViewHolder) {
				((RightAudioViewHolder) tag).progressBar.setVisibility(View.GONE);
				((RightAudioViewHolder) tag).receivedTime.setVisibility(View.VISIBLE);
			} else {
				// Any other status shows progress and queues the upload. The status is set to 2
				// first so that later rebinds see it as queued and do not add the file again.
				if (tag instanceof RightAudioViewHolder) {
					((RightAudioViewHolder) tag).progressBar.setVisibility(View.VISIBLE);
					((RightAudioViewHolder) tag).receivedTime.setVisibility(View.GONE);
				} else if (tag instanceof RightFileViewHolder) {
					((RightFileViewHolder) tag).progressLayout.setVisibility(View.VISIBLE);
					((RightFileViewHolder) tag).fileInfo.setVisibility(View.GONE);
					((RightFileViewHolder) tag).controlButton.setVisibility(View.VISIBLE);
					((RightFileViewHolder) tag).openButton.setVisibility(View.GONE);
					((RightFileViewHolder) tag).failView.setVisibility(View.GONE);
				}

				attach.setSendSatus(2);
				uploadManager.openConnection();
				uploadManager.addFile(attach, uploadListener);
			}
		}
	}

	/**
	 * A Handler made with no Looper uses the Looper of the thread that creates the adapter, so
	 * holders are updated on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// upload progress
				case 0:
					// arg1 is bytes sent and arg2 the total. The product is computed as a long, so
					// 512 of 2048 gives 51200 / 2048 = 25 percent.
					long transferedSize = msg.arg1;
					long fileSize = msg.arg2;
					int progress = (int) (transferedSize * 100 / fileSize);
					if (msg.obj instanceof RightFileViewHolder) {
						((RightFileViewHolder) msg.obj).progressBar.setProgress(progress);
						try {
						    String progressInfo = sizeFormatter.formatSize(msg.arg1) + "/" + sizeFormatter.formatSize(msg.arg2);
							((RightFileViewHolder) msg.obj).statusText.setText(progressInfo);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else if (msg.obj instanceof RightAudioViewHolder) {
						((RightAudioViewHolder) msg.obj).progressBar.setProgress(progress);
					}
					break;
				// upload finished
				case 1:
					// The finished layout here matches the status 1 layout in bindAttachmentState.
					if (msg.obj instanceof RightFileViewHolder) {
						((RightFileViewHolder) msg.obj).progressLayout.setVisibility(View.GONE);
						((RightFileViewHolder) msg.obj).fileInfo.setVisibility(View.VISIBLE);
						((RightFileViewHolder) msg.obj).controlButton.setVisibility(View.GONE);
						((RightFileViewHolder) msg.obj).openButton.setVisibility(View.VISIBLE);
						((RightFileViewHolder) msg.obj).failView.setVisibility(View.GONE);
					} else if (msg.obj instanceof RightAudioViewHolder) {
						((RightAudioViewHolder) msg.obj).progressBar.setVisibility(View.GONE);
						((RightAudioViewHolder) msg.obj).receivedTime.setVisibility(View.VISIBLE);
					}
					break;
				// upload failed
				case 3:
					// Setting a non-null tag puts the control button into retry mode, as status 3
					// does in bindAttachmentState.
					if (msg.obj instanceof RightFileViewHolder) {
						((RightFileViewHolder) msg.obj).progressLayout.setVisibility(View.GONE);
						((RightFileViewHolder) msg.obj).fileInfo.setVisibility(View.GONE);
						((RightFileViewHolder) msg.obj).controlButton.setVisibility(View.VISIBLE);
						((RightFileViewHolder) msg.obj).controlButton.setTag(new Object());
						((RightFileViewHolder) msg.obj).controlButton.setText(context.getResources().getString(R.string.upload_retry));
						((RightFileViewHolder) msg.obj).openButton.setVisibility(View.GONE);
						((RightFileViewHolder) msg.obj).failView.setVisibility(View.VISIBLE);
					}
					break;
				// remove the item
				case 2:
					if (msg.obj instanceof DataloggingChatBean) {
						Logger.e("ChatMsgViewAdapter", "ChatMsgViewAdapter remove");
						// ArrayAdapter.remove also notifies the list, so the row disappears.
						remove((DataloggingChatBean) msg.obj);
					}
					break;
			}

		}

	};

	/**
	 * Needed before a cancel click and handed to each new upload listener.
	 */
	public void setActionListener(OnItemActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public interface OnItemActionListener {
		public void onItemForwarded(DataloggingChatBean item);

		public void onItemOpened(DataloggingChatBean item);

		public void onItemRemoved(DataloggingChatBean item);
	}

	public void setResendListener(OnResendListener resendListener) {
		this.resendListener = resendListener;
	}

	/**
	 * Copies the local file to a temp file named after the last segment of the server path and
	 * records that path on the bean. It returns false when the copy throws IOException.
	 */
	private boolean copyToTempPath(DataloggingAttachmentBean bean) {
		boolean success = false;
		File localFile = new File(bean.getLocalPath());
		String name = bean.getServerPath();
		try {
			// A server path without '/' gives lastIndexOf -1, and + 1 turns that into 0, so the
			// whole name is used.
			File tempFile = com.zalrivo.pdfpreview.util.FileUtils.recreateFile(AppConfig.getShootTempPath()+ name.substring(name.lastIndexOf('/') + 1));
			FileUtils.copyFile(localFile, tempFile);
			if(tempFile != null) {
				bean.setLocalTmpPath(tempFile.getAbsolutePath());
				success = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
}
