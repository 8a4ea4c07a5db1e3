/*
 * Image control for a logo file: setting the content loads the file from the document's directory
 * and, for a control with no parent, sizes the control from the bitmap's pixel dimensions. It
 * overrides the color-mode and auto-size defaults, leaves data-column and degree properties out of
 * persistence, and registers under the "Logo" tag.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.manager.LabelParams;

import app.serial.PropertyDef;
import app.serial.TagRegistry;
import app.serial.XmlDocs;

public class LogoControl extends ImageControl {

	/**
	 * Keeps the image color-mode name with Original as the default; autoSizeProperty overrides the
	 * inherited default to false.
	 */
	public final static PropertyDef colorModeProperty = new PropertyDef(LogoControl.class, ImageControl.imageColorModeProperty.name, ImageControl.ColorMode.values(), ImageControl.ColorMode.Original, 0x1022);
	public final static PropertyDef autoSizeProperty = new PropertyDef(LogoControl.class, ImageControl.imageAutoSizeProperty, false);

	public LogoControl(LabelParams params) {
		super(params);
	}

	/**
	 * 获取对象的类型
	 *
	 * @return 对象的类型
	 */
	@Override
	public TagRegistry.ClassEntry getType() {
		return logoFactory;
	}

	@Override
	public boolean setContent(String fileName) {
		if (super.setContent(fileName)) {
			Bitmap bitmap = null;
			// The content is a name relative to the document directory, and the two are joined by
			// plain concatenation.
			fileName = getDocument().getDirectoryPath() + fileName;
			if (FileUtils.exists(fileName)) {
				bitmap = DzBitmap.decodeFile(fileName);
			}
			// A missing or undecodable file leaves the size unchanged and true is still returned.
			// The size is pixels divided by 20: a 400 x 200 bitmap gives 20 and 10.
			if (bitmap != null && getParent() == null) {
				setOrthogonalSize((float) bitmap.getWidth() / 20.0F);
				setSizeAlongAxis((float) bitmap.getHeight() / 20.0F);
			}
			return true;
		}
		return false;
	}

	@Override
	protected boolean isPersistent(PropertyDef prop) {
		if (prop == ContentControl.DATA_COLUMN_NAME
				|| prop == ContentControl.DEGREE_OFFSET
				|| prop == ContentControl.DEGREE_LENGTH
				|| prop == ContentControl.DEGREE_TYPE
				|| prop == ContentControl.DATA_COLUMN) {
			return false;
		}
		return super.isPersistent(prop);
	}

	protected static final TagRegistry.ClassEntry logoFactory = new TagRegistry.ClassEntry(LogoControl.class, new XmlDocs.ClassCreator() {
		@Override
		public Object create(XmlDocs.CreatorContext paramCreatorContext) {
			return new LogoControl((LabelParams) paramCreatorContext);
		}

		@Override
		public String getTagName() {
			return "Logo";
		}
	});
}
