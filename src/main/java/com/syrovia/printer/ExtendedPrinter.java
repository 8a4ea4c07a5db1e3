/*
 * Extends the printer interface with richer callbacks, a full snapshot of device parameters, and
 * address entries that carry signal strength. PrinterListener adds per-address callbacks for
 * received packets, progress, verification and parameter changes, where onParamChanged gets both
 * the previous and the new PrinterParam. PrinterParam is a mutable value object whose array
 * setters copy their input and whose equals compares fields one by one, so a cloned snapshot can
 * be checked against newer values. PrinterAddressInfo wraps a PrinterAddress with a second address
 * type and an optional RSSI that maps onto 3 or 6 signal levels.
 */
package com.syrovia.printer;

import android.content.Intent;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzArrays;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DataPackage;

import java.util.Arrays;

/**
 * 扩展的Printer接口。相对于IDzPrinter增加了一些接口。
 */
public interface ExtendedPrinter extends IDzPrinter {
	/**
	 * 扩展的Printer回调接口。相对于IDzPrinter的回调增加了一部分回调
	 */
	public interface PrinterListener extends PrinterCallback {
		/**
		 * 回调指定打印机的数据包
		 *
		 * @param address 指定打印机地址
		 * @param packet  数据包
		 */
		void onDataReceived(PrinterAddress address, DataPackage packet);

		/**
		 * 回调打印机的操作的进度
		 *
		 * @param address  指定打印机地址
		 * @param progress 进度信息
		 */
		void onProgressUpdate(PrinterAddress address, GeneralProgress progress);

		/**
		 * 设备参数更改时回调
		 *
		 * @param address   指定打印机地址
		 * @param oldParam  原来的参数
		 * @param newParam  最新的参数
		 */
		void onParamChanged(PrinterAddress address, PrinterParam oldParam, PrinterParam newParam);

		/**
		 * 回调指定连接地址的进度
		 *
		 * @param address      指定连接地址
		 * @param progress     进度信息
		 */
		void onAddressProgress(PrinterAddress address, GeneralProgress progress);

		/**
		 * 回调校验的进度
		 *
		 * @param address      指定打印机地址
		 * @param progress     进度信息
		 */
		void onVerifyProgress(PrinterAddress address, GeneralProgress progress);
	}

	/**
	 * 打印机参数
	 */
	public static class PrinterParam implements Cloneable {
		/** 设备类型 */
		public int deviceType;

		/** 设备名称 */
		public String deviceName;

		/** 设备版本 */
		public String deviceVersion;

		/** 软件版本 */
		public String softwareVersion;

		/** 设备地址 */
		public String deviceAddress;

		/** 设备地址类型 */
		public int deviceAddrType;

		/** 打印机的分辨率（DPI） */
		public int printerDpi;

		/** 打印宽度 */
		public int printerWidth;

		/** 打印浓度 */
		public int printDarkness;

		/** 打印浓度等级 */
		public int printDarknessLevel;

		/** 支持的浓度等级个数 */
		public int darknessCount;

		/** 建议的最小浓度等级 */
		public int darknessMinSuggested;

		/** 打印速度 */
		public int printSpeed;

		/** 打印速度等级 */
		public int printSpeedLevel;

		/** 支持的速度等级个数 */
		public int speedCount;

		/** 纸张间隙类型 */
		public int gapType;

		/** 间隙长度 */
		public int gapLength;

		/** 电机模式 */
		public int motorMode;

		/** 自动关机时间（分钟） */
		public int autoPowerOffMins;

		/** 语言 */
		public int language;

		/** 支持的间隙类型 */
		public int[] supportedGapTypes;

		/** 支持的电机模式 */
		public int[] supportedMotorModes;

		/** 支持的语言选项 */
		public int[] supportedLanguages;

		/** 厂商信息 */
		public String manufacturer;

		/** 系列名称 */
		public String seriesName;

		/** 设备内部名称 */
		public String devIntName;

		/** 外设状态标志 */
		public int peripheralFlags;

		/** 硬件状态标志 */
		public int hardwareFlags;

		/** 软件状态标志 */
		public int softwareFlags;

		/** 属性标志 */
		public int attributeFlags;

		/** 升级的 CRC */
		public int upgradeCrc;

		/** 是否支持双面打印 */
		public boolean supportsDuplex;

		/** 是否支持切刀 */
		public boolean supportsCutter;

		/** 是否支持标签检测 */
		public boolean supportsLabelDetect;

		/** 宽度（毫米） */
		public double widthMm;

		/** 高度（毫米） */
		public double heightMm;

		/** 固件名称 */
		public String firmwareName;
		/** 硬件名称 */
		public String hardwareName;
		/** 设备模型 */
		public String modelName;
		/** 序列号 */
		public String serialNumber;
		/** Bootloader 版本号 */
		public String bootVersion;
		/** 硬件版本号 */
		public String hardwareVersion;
		/** 最大浓度 */
		public int maxDarkness;
		/** 最小浓度 */
		public int minDarkness;
		/** 最大速度 */
		public int maxSpeed;
		/** 供应商名 */
		public String vendorName;
		/** 产品名 */
		public String productName;
		/** 国家代码 */
		public String countryCode;
		/** 地区代码 */
		public String regionCode;
		/** WiFi SSID */
		public String wifiSsid;
		/** 纸张类型 */
		public int paperType;
		/** 标签间隙（毫米） */
		public int labelGapMm;
		/** 黑标等级 */
		public int blackMarkLevel;
		/** Sensor 类型 */
		public int sensorType;
		/** 内存大小 */
		public int memorySize;
		/** Flash 大小 */
		public int flashSize;
		/** 电量 */
		public int batteryLevel;
		/** 是否支持蓝牙 */
		public int supportsBluetooth;
		/** 是否支持 WiFi */
		public int supportsWifi;

		/**
		 * Sets only the fields that come from the arguments; fields declared after upgradeCrc,
		 * such as firmwareName, widthMm, supportsDuplex or batteryLevel, keep their Java defaults
		 * (null, 0, 0.0 or false) until assigned directly. The imageWidth argument is stored in
		 * printerWidth.
		 */
		public PrinterParam(int deviceType, String deviceName, String deviceVersion, String softwareVersion, String deviceAddress, int deviceAddrType,
							int printerDPI, int imageWidth, int printDarkness, int printDarknessLevel, int darknessCount, int darknessMinSuggested,
							int printSpeed, int printSpeedLevel, int speedCount, int gapType, int gapLength, int motorMode, int autoPowerOffMins, int language,
							int[] supportedGapTypes, int[] supportedMotorModes, int[] supportedLanguages,
							String manufacturer, String seriesName, String devIntName, int peripheralFlags, int hardwareFlags, int softwareFlags, int attributeFlags,
							int upgradeCRC) {
			this.deviceType = deviceType;
			this.deviceName = deviceName;
			this.deviceVersion = deviceVersion;
			this.softwareVersion = softwareVersion;
			this.deviceAddress = deviceAddress;
			this.deviceAddrType = deviceAddrType;
			this.printerDpi = printerDPI;
			this.printerWidth = imageWidth;
			this.printDarkness = printDarkness;
			this.printDarknessLevel = printDarknessLevel;
			this.darknessCount = darknessCount;
			this.darknessMinSuggested = darknessMinSuggested;
			this.printSpeed = printSpeed;
			this.printSpeedLevel = printSpeedLevel;
			this.speedCount = speedCount;
			this.gapType = gapType;
			this.gapLength = gapLength;
			this.motorMode = motorMode;
			this.autoPowerOffMins = autoPowerOffMins;
			this.language = language;
			// The arrays go through their setters rather than direct assignment, so the object
			// holds its own copies and a null argument becomes an empty array.
			setSupportedGapTypes(supportedGapTypes);
			setSupportedMotorModes(supportedMotorModes);
			setSupportedLanguages(supportedLanguages);
			this.manufacturer = manufacturer;
			this.seriesName = seriesName;
			this.devIntName = devIntName;
			this.peripheralFlags = peripheralFlags;
			this.hardwareFlags = hardwareFlags;
			this.softwareFlags = softwareFlags;
			this.attributeFlags = attributeFlags;
			this.upgradeCrc = upgradeCRC;
		}

		/**
		 * 取低字节的高四位；若高四位全为 1，则返回原值
		 *
		 * @param val	原始值
		 * @return		处理后的值
		 */
		public static int maskHighNibble(int val) {
			// Only bits 4 to 7 are tested. For 0x3A the masked value 0x30 is returned; for 0xF5
			// the mask gives 0xF0, so the whole input 0xF5 comes back. Higher bits are dropped in
			// the first case but kept in the second: 0x123 returns 0x20 while 0x1F3 returns 0x1F3.
			return ( ( val & 0xF0 ) == 0xF0 ) ? val : (val & 0xF0);
		}

		@Override
		public PrinterParam clone() {
			try {
				// Object.clone makes a shallow copy, so the clone shares the three array instances
				// with the original; replacing an array through a setter affects only one object,
				// but writing into an element affects both.
				return (PrinterParam) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * 设置支持的间隙类型
		 *
		 * @param sup 支持的间隙类型
		 */
		public void setSupportedGapTypes(int[] sup) {
			// Null and zero-length input both yield a fresh empty array, so the field is non-null
			// after this call; otherwise the elements are copied and later changes to the caller's
			// array are not seen here.
			if (sup == null || sup.length <= 0) {
				this.supportedGapTypes = new int[0];
			} else {
				this.supportedGapTypes = new int[sup.length];
				System.arraycopy(sup, 0, this.supportedGapTypes, 0, sup.length);
			}
		}

		/**
		 * 设置支持的语言选项
		 *
		 * @param sup 支持的语言选项
		 */
		public void setSupportedLanguages(int[] sup) {
			// Same rule as setSupportedGapTypes: null or empty gives an empty array, other input
			// is copied.
			if (sup == null || sup.length <= 0) {
				this.supportedLanguages = new int[0];
			} else {
				this.supportedLanguages = new int[sup.length];
				System.arraycopy(sup, 0, this.supportedLanguages, 0, sup.length);
			}
		}

		/**
		 * 设置支持的电机模式
		 *
		 * @param sup 支持的电机模式
		 */
		public void setSupportedMotorModes(int[] sup) {
			// Same copying rule as the other two setters, applied to the motor mode list.
			if (sup == null || sup.length <= 0) {
				this.supportedMotorModes = new int[0];
			} else {
				this.supportedMotorModes = new int[sup.length];
				System.arraycopy(sup, 0, this.supportedMotorModes, 0, sup.length);
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			try {
				// The cast sits inside the try, so an object of another class raises
				// ClassCastException, which is caught, printed and answered with false.
				PrinterParam other = (PrinterParam) obj;
				// Fields are compared one at a time and the first mismatch returns false; Strings
				// go through StringUtils.equalsNullSafe.
				if (this.deviceType != other.deviceType)
					return false;
				if (!StringUtils.equalsNullSafe(this.deviceName, other.deviceName))
					return false;
				if (!StringUtils.equalsNullSafe(this.deviceVersion, other.deviceVersion))
					return false;
				if (!StringUtils.equalsNullSafe(this.softwareVersion, other.softwareVersion))
					return false;
				if (!StringUtils.equalsNullSafe(this.deviceAddress, other.deviceAddress))
					return false;
				if (this.deviceAddrType != other.deviceAddrType)
					return false;
				if (this.printerDpi != other.printerDpi)
					return false;
				if (this.printerWidth != other.printerWidth)
					return false;
				if (this.supportsBluetooth != other.supportsBluetooth)
					return false;
				if (this.supportsWifi != other.supportsWifi)
					return false;
				if (this.printDarkness != other.printDarkness)
					return false;
				if (this.printDarknessLevel != other.printDarknessLevel)
					return false;
				if (this.darknessCount != other.darknessCount)
					return false;
				if (this.darknessMinSuggested != other.darknessMinSuggested)
					return false;
				if (this.printSpeed != other.printSpeed)
					return false;
				if (this.printSpeedLevel != other.printSpeedLevel)
					return false;
				if (this.speedCount != other.speedCount)
					return false;
				if (this.gapType != other.gapType)
					return false;
				if (this.gapLength != other.gapLength)
					return false;
				if (this.motorMode != other.motorMode)
					return false;
				if (this.autoPowerOffMins != other.autoPowerOffMins)
					return false;
				if (this.language != other.language)
					return false;
				// Arrays.equals checks length and then each element in order, so {1,2} and {2,1}
				// differ; two null arrays count as equal, which can only arise when the public
				// fields are set to null directly, since the setters store an empty array instead.
				if (!Arrays.equals(this.supportedGapTypes , other.supportedGapTypes))
					return false;
				if (!Arrays.equals(this.supportedMotorModes , other.supportedMotorModes))
					return false;
				if (!Arrays.equals(this.supportedLanguages , other.supportedLanguages))
					return false;
				if (!StringUtils.equalsNullSafe(this.manufacturer, other.manufacturer))
					return false;
				if (!StringUtils.equalsNullSafe(this.seriesName, other.seriesName))
					return false;
				if (!StringUtils.equalsNullSafe(this.devIntName, other.devIntName))
					return false;
				if (this.peripheralFlags != other.peripheralFlags)
					return false;
				if (this.hardwareFlags != other.hardwareFlags)
					return false;
				if (this.softwareFlags != other.softwareFlags)
					return false;
				if (this.attributeFlags != other.attributeFlags)
					return false;
				if (this.upgradeCrc != other.upgradeCrc)
					return false;
				if (this.supportsDuplex != other.supportsDuplex)
					return false;
				if (this.supportsCutter != other.supportsCutter)
					return false;
				if (this.supportsLabelDetect != other.supportsLabelDetect)
					return false;
				// The double fields use !=, so a NaN width makes the objects unequal even with
				// itself, while 0.0 and -0.0 count as equal.
				if (this.widthMm != other.widthMm)
					return false;
				if (this.heightMm != other.heightMm)
					return false;
				if (!StringUtils.equalsNullSafe(this.firmwareName, other.firmwareName))
					return false;
				if (!StringUtils.equalsNullSafe(this.hardwareName, other.hardwareName))
					return false;
				if (!StringUtils.equalsNullSafe(this.modelName, other.modelName))
					return false;
				if (!StringUtils.equalsNullSafe(this.serialNumber, other.serialNumber))
					return false;
				if (!StringUtils.equalsNullSafe(this.bootVersion, other.bootVersion))
					return false;
				if (!StringUtils.equalsNullSafe(this.hardwareVersion, other.hardwareVersion))
					return false;
				if (this.maxDarkness != other.maxDarkness)
					return false;
				if (this.minDarkness != other.minDarkness)
					return false;
				if (this.maxSpeed != other.maxSpeed)
					return false;
				if (!StringUtils.equalsNullSafe(this.vendorName, other.vendorName))
					return false;
				if (!StringUtils.equalsNullSafe(this.productName, other.productName))
					return false;
				if (!StringUtils.equalsNullSafe(this.regionCode, other.regionCode))
					return false;
				if (!StringUtils.equalsNullSafe(this.countryCode, other.countryCode))
					return false;
				if (!StringUtils.equalsNullSafe(this.wifiSsid, other.wifiSsid))
					return false;
				if (this.paperType != other.paperType)
					return false;
				if (this.labelGapMm != other.labelGapMm)
					return false;
				if (this.blackMarkLevel != other.blackMarkLevel)
					return false;
				if (this.sensorType != other.sensorType)
					return false;
				if (this.memorySize != other.memorySize)
					return false;
				if (this.flashSize != other.flashSize)
					return false;
				if (this.batteryLevel != other.batteryLevel)
					return false;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		public String toString() {
			// The string covers only the fields set by the constructor. deviceAddrType goes
			// through IntValue.formatHex and the four flag fields and the CRC through
			// IntValue.toHexString, so they read in hex while the other ints print in decimal.
			return "PrinterParam [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceVersion=" + deviceVersion + ", softwareVersion="
					+ softwareVersion + ", deviceAddress=" + deviceAddress + ", deviceAddrType=" + IntValue.formatHex(deviceAddrType, true, DzArrays.HexSeperator.WithOx)
					+ ", printerDPI=" + printerDpi + ", printerWidth=" + printerWidth + ", printDarkness=" + printDarkness + ", printDarknessLevel="
					+ printDarknessLevel + ", darknessCount=" + darknessCount + ", darknessMinSuggested=" + darknessMinSuggested + ", printSpeed=" + printSpeed
					+ ", printSpeedLevel=" + printSpeedLevel + ", speedCount=" + speedCount + ", gapType=" + gapType + ", gapLength=" + gapLength
					+ ", motorMode=" + motorMode + ", autoPowerOffMins=" + autoPowerOffMins + ", language=" + language + ", supportedGapTypes="
					+ Arrays.toString(supportedGapTypes) + ", supportedMotorModes=" + Arrays.toString(supportedMotorModes) + ", supportedLanguages="
					+ Arrays.toString(supportedLanguages) + ", manufacturer=" + manufacturer
					+ ", seriesName = " + seriesName + ", devIntName = " + devIntName + ", peripheralFlags = " + IntValue.toHexString(peripheralFlags)
					+ ", hardwareFlags = " + IntValue.toHexString(hardwareFlags) + ", softwareFlags = " + IntValue.toHexString(softwareFlags)
					+ ", attributeFlags = " + IntValue.toHexString(attributeFlags)
					+ ", upgradeCRC = " + IntValue.toHexString(upgradeCrc) + "]";
		}
	}

	/**
	 * 打印机的地址信息（扩展的接口实现）
	 */
	public static class PrinterAddressInfo extends PrinterAddress {
		/** 第二种地址类型 */
		public final AddressType addressType2;
		/** RSSI值 */
		public final Integer rssi;

		/** 通过信号强度值，返回3级信号值 */
		public static int rssiToLevel3(Integer rssi) {
			// Null means unknown and gives -1; positive readings and readings below -90 give 0.
			// Otherwise -90 to -76 gives 1, -75 to -61 gives 2, and -60 up to 0 gives 3; for
			// example -70 fails the -75 test, passes the -60 test and returns 2.
			if (rssi == null)
				return -1;
			if (rssi > 0 || rssi < -90)
				return 0;

			if (rssi < -75) return 1;
			if (rssi < -60) return 2;
			return 3;
		}

		/** 通过信号强度值，返回6级信号值 */
		public static int rssiToLevel6(Integer rssi) {
			// Here null, 0 or above, and anything below -125 give -1, unlike rssiToLevel3 where 0
			// maps to 3. The rest falls in 15-unit bands: -125 to -111 gives 0, -110 to -96 gives
			// 1, -95 to -81 gives 2, -80 to -66 gives 3, -65 to -51 gives 4 and -50 to -1 gives 5;
			// -88 therefore returns 2.
			if (rssi == null)
				return -1;
			if (rssi >= 0 || rssi < -125)
				return -1;

			if (rssi < -110) return 0;
			if (rssi < -95) return 1;
			if (rssi < -80) return 2;
			if (rssi < -65) return 3;
			if (rssi < -50) return 4;
			return 5;
		}

		public PrinterAddressInfo(PrinterAddress address) {
			// The primary address type is reused as addressType2 and the RSSI is left null, so
			// getSignalLevel returns -1 for entries built this way.
			this(address, address.addressType, null);
		}

		public PrinterAddressInfo(PrinterAddress address, AddressType addressType2, Integer rssi) {
			// The address argument is dereferenced, so a null address throws NullPointerException;
			// only shownName, macAddress and addressType are taken from it.
			super(address.shownName, address.macAddress, address.addressType);
			this.addressType2 = addressType2;
			this.rssi = rssi;
		}

		public PrinterAddressInfo(PrinterAddressInfo address, AddressType addressType) {
			// Replaces only the primary address type; addressType2 and rssi are carried over from
			// the source entry.
			super(address.shownName, address.macAddress, addressType);
			this.addressType2 = address.addressType2;
			this.rssi = address.rssi;
		}

		public PrinterAddressInfo(PrinterAddressInfo address, Integer rssi) {
			// Keeps the name and both address types and swaps in the new RSSI, which may be null.
			super(address.shownName, address.macAddress, address.addressType);
			this.addressType2 = address.addressType2;
			this.rssi = rssi;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// The base class decides first, so any object it rejects is unequal whatever the extra
			// fields hold.
			if (!super.equals(obj))
				return false;
			try {
				// For another PrinterAddressInfo, addressType2 is compared by reference and rssi
				// by value. A plain PrinterAddress or a String is equal whenever the base class
				// says so, since neither carries a second type or RSSI; any other type returns
				// false.
				if (obj instanceof PrinterAddressInfo) {
					PrinterAddressInfo other = (PrinterAddressInfo) obj;
					if (this.addressType2 != other.addressType2)
						return false;
					// Two null RSSIs are equal and one null is not; otherwise Integer.equals
					// compares values, since != on boxed Integers compares references and can fail
					// for equal readings outside the Integer cache.
					if (this.rssi == null) {
						if (other.rssi != null)
							return false;
					} else if (other.rssi == null) {
						return false;
					} else if (!this.rssi.equals(other.rssi)) {
						return false;
					}
				} else if (obj instanceof PrinterAddress) {
					// 基类已判断相等
				} else if (obj instanceof String) {
					// 基类已判断相等
				} else {
					return false;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		/** 取得RSSI对应的3级信号值 */
		public int getSignalLevel() {
			// Delegates to the 3-level mapping, so -1 means no RSSI is known.
			return rssiToLevel3(this.rssi);
		}

		@Override
		public String toString() {
			// Labelled as PrinterAddress and without addressType2, so entries that differ only in
			// their second type print the same.
			return "PrinterAddress [shownName=" + shownName + ", macAddress=" + macAddress + ", addressType=" + addressType + ", rssi=" + rssi + "]";
		}
	}

	/** 判断是否支持指定的地址类型 */
	boolean supportsAddressType(AddressType addressType);

	/**
	 * 通过指定的地址连接打印机
	 *
	 * @param address 指定打印机地址
	 * @return 连接启动状态
	 */
	boolean connectAddress(PrinterAddress address);

	/** 获取本地的蓝牙状态 */
	BluetoothUtils.BluetoothState getBluetoothState();

	/**
	 * 连接远程的打印机
	 *
	 * @param address  远程打印机的地址
	 * @param listener 进度回调
	 * @return 连接启动状态
	 */
	boolean connectWithParam(PrinterAddress address, ProgressCallback listener);

	/** 当前是否已经连接了一个打印机设备 */
	boolean isConnected();

	/**
	 * 获取当前打印机的参数
	 *
	 * @return 当前打印机的参数
	 */
	public PrinterParam getPrinterParam();

	/**
	 * 处理传入的消息
	 *
	 * @param intent 传入的消息
	 * @return 如果处理完成则返回{@code true}，否则返回{@code false}
	 */
	public boolean handleIntent(Intent intent);
}
