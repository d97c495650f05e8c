package unnamed;

import com.sohu.inputmethod.internet.HttpClients.Interfaces;
import com.sohu.inputmethod.internet.NotificationStatus;

import java.util.HashMap;

class UpgradeTransferListener implements Interfaces.TransferListener {
		final HashMap updateInfo;
		final SoftwareUpgradeController owner;
		
		UpgradeTransferListener(SoftwareUpgradeController host, HashMap info) {
			this.owner = host;
			this.updateInfo = info;
		}
		
		@Override
		public void onStartTransfer(int className) {
			/*传过来文件的大小*/
        	owner.totalBytes = className;
            if(owner.transferListener != null) {
            	owner.transferListener.onStartTransfer(className);
            } else if(owner.foreground) {

            	owner.showProgress(className, 0);
            	owner.notifyShown = true;
            	owner.logMessage("[[onStartTransfer]] clear the old notify");
            	if (NotificationStatus.newSoftwareNotified) {
                    /*如果有新软件的通知，主要针对下载时候的用户已经看到的新版本的通知*/
                    NotificationStatus.clearNotify(owner.context);
                }
            }
        }

		@Override
		public void onTransferring(int downloads, int total) {
			owner.totalBytes = total;
			owner.downloadedBytes = downloads; 

			/*转发给外界处理*/
			if(owner.transferListener != null) {
				owner.transferListener.onTransferring(downloads, total);
			} else if(owner.foreground) {
				if ((float) owner.downloadedBytes / owner.totalBytes < 0.05
                        || (float) (owner.downloadedBytes - owner.lastNotifiedBytes)
                                / owner.totalBytes > 0.05) {

                	owner.showProgress(total, downloads);
                	owner.lastNotifiedBytes = owner.downloadedBytes;
                }
            	owner.notifyShown = true;
                if (NotificationStatus.newSoftwareNotified) {
                    NotificationStatus.clearNotify(owner.context);
                }
            }
		}

		@Override
		public void onFinishTransfer(int downloads, int total) {
			owner.totalBytes = total;
			owner.downloadedBytes = downloads; 

            /*转发给外界处理*/
            if(owner.transferListener != null) {
            	owner.transferListener.onFinishTransfer(downloads, total);
            } else if(owner.foreground) {
            	/*下载完毕后，程序运行在后台*/
                String dsc = ((String)updateInfo.get("content")).trim();
                owner.showInstallNotice(dsc);
                owner.notifyShown = true;
                if (NotificationStatus.newSoftwareNotified) {
                    NotificationStatus.clearNotify(owner.context);
                }
            }
			
		}

	}
