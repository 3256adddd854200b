/*
 * Themes app icons from an installed icon pack. loadIconPack reads the pack's appfilter XML, from
 * a compiled resource or an asset, into the shared static iconCreator, then drops image names that
 * don't resolve. getIcon then returns the pack's mapped drawable for a component if one exists.
 * Otherwise it composes a bitmap from the default icon: background, the scaled and offset icon, a
 * mask punched out through a DST_OUT layer, then foreground. loadIconNames separately builds a
 * list of drawable names for a picker. maxIconSize, iconCreator and the cached paint are static
 * and shared by every caller, so a pack applies only after loadIconPack succeeds.
 */
package com.ss.iconpack;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPack {
	interface Progress {
		void setPosition(int count);
	};

	/**
	 * Upper bound in pixels on the side of composed bitmaps and of downscaled unstyled icons;
	 * setMaxIconSize resets any non-positive value to 192.
	 */
	private static int maxIconSize = 192;
	/**
	 * Pack state set by loadIconPack; null means no pack, so getIcon styles icons only from the
	 * caller's arguments.
	 */
	private static IconCreator iconCreator;
	/**
	 * Weak reference lets the cached DST_OUT paint be collected under memory pressure; getPaint
	 * rebuilds it when cleared.
	 */
	private static WeakReference<Paint> _paint;
	private static String urlDownload;

	private IconPack() {}

	static String getDownloadUrl() {
		if (urlDownload == null)
			return "https://play.google.com/store/search?q=icon+pack&c=apps";
		return urlDownload;
	}

	public static void setDownloadUrl(String url) {
		urlDownload = url;
	}

	/**
	 * Supplies the unthemed icon lazily; createIcon calls it only after the calendar and
	 * mapped-drawable lookups have not returned.
	 */
	public interface DefaultIcon {
		Drawable get(Context context);
	}

	private static class IconCreator {
		String iconPackName;
		ArrayList<String> bgImages = new ArrayList<String>();
		ArrayList<String> fgImages = new ArrayList<String>();
		String mask;
		/**
		 * -1 marks that no scale element was parsed. createIcon multiplies this by the caller's
		 * scale, so an unset pack scale with caller scale 1 gives s = -1 and an inset of 0.
		 */
		float scale = -1.0f;
		HashMap<ComponentName, String> iconMap = new HashMap<ComponentName, String>();
		/**
		 * Component to name prefix for calendar icons whose image changes with the day;
		 * getCalendarIcon appends the day number to the prefix.
		 */
		HashMap<ComponentName, String> dynamicCalendarMap = new HashMap<ComponentName, String>(50);

		IconCreator(String iconPackName) {
			this.iconPackName = iconPackName;
		}

		/**
		 * Walks each list backwards so removing by index never skips the following element. Names
		 * without a drawable id are dropped, so the hash-based pick in createIcon lands only on
		 * names that resolved when the pack was loaded.
		 */
		void checkResources(Resources resources) {
			int resId;
			for (int i = bgImages.size()-1; i >= 0; i--) {
				resId = resources.getIdentifier(bgImages.get(i),
						"drawable", iconPackName);
				if (resId == 0){
					bgImages.remove(i);
				}
			}
			for (int i = fgImages.size()-1; i >= 0; i--) {
				resId = resources.getIdentifier(fgImages.get(i),
						"drawable", iconPackName);
				if (resId == 0){
					fgImages.remove(i);
				}
			}
			if (mask != null){
				resId = resources.getIdentifier(mask, "drawable",
						iconPackName);
				if (resId == 0){
					mask = null;
				}
			}
		}

		Drawable createIcon(Context context, DefaultIcon defaultIcon,
				float scale, float offsetX, float offsetY, Drawable background,
				Drawable foreground, Bitmap mask, ComponentName name) {
			return createIcon(this, context, defaultIcon, scale, offsetX, offsetY, background, foreground,
					mask, name);
		}

		/**
		 * Tries, in order, a calendar drawable, the pack's mapped drawable for the component, then
		 * composition over the default icon. A null iconCreator skips straight to composition with
		 * only the caller's styling.
		 */
		static Drawable createIcon(IconCreator iconCreator, Context context, DefaultIcon defaultIcon,
				float scale, float offsetX, float offsetY, Drawable background,
				Drawable foreground, Bitmap mask, ComponentName name) {
			Resources resources = null;
			// A lookup failure leaves resources null, which skips both pack lookups below.
			if (iconCreator != null)
				try {
					resources = context.getPackageManager()
							.getResourcesForApplication(
									iconCreator.iconPackName);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
			if (name != null && resources != null
					&& iconCreator.dynamicCalendarMap.containsKey(name) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				return new DynamicCalendarDrawable(name);
			if (name != null && resources != null
					&& iconCreator.iconMap.containsKey(name)) {
				int resId = resources.getIdentifier(
						iconCreator.iconMap.get(name), "drawable",
						iconCreator.iconPackName);
				if (resId > 0) {
					Drawable result = getHdDrawable(context,
							resources, resId);
					if (result != null)
						return result;
				}
			}
			// If neither the default icon nor the activity icon is available, there is nothing to
			// decorate and null is returned.
			Drawable original = defaultIcon.get(context);
			// fall back to the activity icon when no default icon is given
			if (original == null && name != null) {
				try {
					original = context.getPackageManager().getActivityIcon(
							name);
				} catch (Exception e) {
				}
			}
			if (original == null)
				return null;
			Bitmap userMask = null;
			// true when the mask bitmap was created here and must be released
			boolean ownUserMask = false;
			Canvas canvas = new Canvas();
			// The component hash picks the background and foreground image, so the same component
			// always gets the same choice. Example: hash -7 with 3 images gives abs(-7) % 3 = 1.
			int hash = name == null ? 0 : name.hashCode();
			int size;
			int layerCount = -1;
			Bitmap result = null;
			try {
				// A mask passed by the caller takes precedence over the pack's mask.
				if (mask != null){
					userMask = mask;
				}else if (iconCreator != null
						&& iconCreator.mask != null) {
					Drawable d = getHdDrawable(
							context,
							resources,
							resources.getIdentifier(iconCreator.mask,
									"drawable", iconCreator.iconPackName));
					if (d instanceof BitmapDrawable) {
						userMask = ((BitmapDrawable) d).getBitmap();
					}else if (d != null){
						userMask = Bitmap.createBitmap(maxIconSize, maxIconSize, Bitmap.Config.ALPHA_8);
						canvas.setBitmap(userMask);
						d.setBounds(0, 0, maxIconSize, maxIconSize);
						d.draw(canvas);
						ownUserMask = true;
					}
				}
				if (original == null) {
					size = maxIconSize;
				} else {
					// Side length is the icon's intrinsic width capped at maxIconSize, then raised
					// to a wider mask's width under the same cap. Example: icon 96 wide, mask 192,
					// max 192 gives size 192.
					size = Math.min(maxIconSize,
							original.getIntrinsicWidth());
				}
				
				if (userMask != null && userMask.getWidth() > size){
					size = Math.min(maxIconSize, userMask.getWidth());
				}
				result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				canvas.setBitmap(result);

				if (background != null) {
					background.setBounds(0, 0, size, size);
					background.draw(canvas);
				} else if (iconCreator != null
						&& iconCreator.bgImages.size() > 0) {
					int i = Math.abs(hash) % iconCreator.bgImages.size();
					int resId = resources.getIdentifier(
							iconCreator.bgImages.get(i),
							"drawable", iconCreator.iconPackName);
					Drawable d = getHdDrawable(context, resources,
							resId);
					d.setBounds(0, 0, size, size);
					d.draw(canvas);

				}

				if (userMask != null) {
					// The separate layer confines the DST_OUT erase to the icon drawn next, so the
					// background already on the canvas survives the mask.
					layerCount = canvas.saveLayer(0, 0, size, size, null,
							Canvas.MATRIX_SAVE_FLAG
									| Canvas.CLIP_SAVE_FLAG
									| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
									| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
									| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
				}

				float s = iconCreator != null ? iconCreator.scale * scale
						: scale;
				// Inset on each side from the combined scale. Example: size 192 and s 0.8 give
				// (192 × 0.2) / 2 = 19 px, so the icon spans 154 px. A negative s gives an inset
				// of 0, so the icon fills the whole square.
				int inset = s < 0 ? 0 : (int) (size * (1 - s) / 2);
				// Offsets are fractions of the side. Example: offsetX 0.1 with size 192 shifts the
				// icon 19 px right.
				int left = (int)(offsetX * size);
				int top = (int)(offsetY * size);
				if (original != null) {
					original.setBounds(inset + left, inset + top, size - inset + left, size - inset + top);
					original.draw(canvas);
					// Restores intrinsic bounds so the caller's drawable is not left carrying the
					// composition bounds.
					original.setBounds(0, 0, original.getIntrinsicWidth(), original.getIntrinsicHeight());
				}
				
				// DST_OUT removes destination pixels wherever the mask is opaque. The mask is
				// stretched to size × size whatever its own dimensions.
				if (userMask != null) {
					canvas.drawBitmap(
							userMask,
							new Rect(0, 0, userMask.getWidth(), userMask
									.getHeight()),
							new Rect(0, 0, size, size), getPaint());
					// Merges the masked layer back onto the background before the foreground is
					// drawn, so the mask never cuts the foreground.
					canvas.restoreToCount(layerCount);
				}

				if (foreground != null) {
					foreground.setBounds(0, 0, size, size);
					foreground.draw(canvas);
				} else if (iconCreator != null
						&& iconCreator.fgImages.size() > 0) {
					int i = Math.abs(hash) % iconCreator.fgImages.size();
					Drawable d = getHdDrawable(
							context,
							resources,
							resources.getIdentifier(
									iconCreator.fgImages.get(i),
									"drawable", iconCreator.iconPackName));
					if (d != null) {
						d.setBounds(0, 0, size, size);
						d.draw(canvas);
					}
				}
				// Any exception during composition falls through to return the undecorated
				// original. The owned mask is recycled in both cases.
				return new BitmapDrawable(context.getResources(), result);
			} catch (Exception e) {
			}finally{
				if (ownUserMask && userMask != null){
					userMask.recycle();
				}
			}
			return original;
		}

	}

	public static void setMaxIconSize(int maxIconSize) {
		IconPack.maxIconSize =  maxIconSize > 0 ? maxIconSize : 192;
	}

	/**
	 * Loads a drawable at a density above the screen's for sharper scaled icons. Screens above
	 * xhdpi ask for xxxhdpi, screens at hdpi or above ask for xxhdpi, and others ask for hdpi,
	 * capped by what the API level supports. Example: a 320 dpi screen requests 480. If the
	 * density call is unavailable or yields nothing, plain getDrawable is used, and null is
	 * returned if that fails too.
	 */
	@SuppressLint("NewApi")
	public static Drawable getHdDrawable(Context context, Resources resources,
			int resId) {
		int density = context.getResources().getDisplayMetrics().densityDpi;
		int targetDensity = DisplayMetrics.DENSITY_HIGH;
		if (density > DisplayMetrics.DENSITY_XHIGH)
			targetDensity = DisplayMetrics.DENSITY_XXXHIGH;
		else if (density >= DisplayMetrics.DENSITY_HIGH)
			targetDensity = DisplayMetrics.DENSITY_XXHIGH;
		Drawable d = null;
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
				d = resources.getDrawableForDensity(resId,
						Math.min(targetDensity, DisplayMetrics.DENSITY_XXXHIGH));
			else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				d = resources.getDrawableForDensity(resId,
						Math.min(targetDensity, DisplayMetrics.DENSITY_XXHIGH));
			else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				d = resources.getDrawableForDensity(resId,
						Math.min(targetDensity, DisplayMetrics.DENSITY_XHIGH));
		} catch (Exception e) {

		}
		try {
			if (d == null)
				d = resources.getDrawable(resId);
		} catch (Exception e) {
			return null;
		}
		return d;
	}

	/**
	 * Visits every parser event and reads attributes by tag name. drawable, prefix and component
	 * reset per event, so a mapping is stored only when both of its attributes sit on the same
	 * tag. A component value is the text between braces, passed to
	 * ComponentName.unflattenFromString.
	 */
	private static IconCreator parseIconCreator(XmlPullParser parser,
			String packageName) {
		IconCreator iconCreator = new IconCreator(packageName);
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				String drawable = null;
				String prefix = null;
				ComponentName component = null;
				int counter = 0;
				String value;
				// Any exception while reading an attribute, such as missing braces or an
				// unparsable scale factor, abandons the rest of that tag's attributes and moves to
				// the next event.
				while (counter < parser.getAttributeCount()) {
					try {
						name = parser.getName();
						if (name.equals("iconback")
								&& parser.getAttributeName(counter)
										.startsWith("img")) {
							value = parser.getAttributeValue(counter);
							if (!TextUtils.isEmpty(value))
								iconCreator.bgImages.add(value);
						} else if (name.equals("iconupon")
								&& parser.getAttributeName(counter)
										.startsWith("img")) {
							value = parser.getAttributeValue(counter);
							if (!TextUtils.isEmpty(value))
								iconCreator.fgImages.add(value);
						} else if (name.equals("iconmask")
								&& parser.getAttributeName(counter)
										.startsWith("img")) {
							value = parser.getAttributeValue(counter);
							if (!TextUtils.isEmpty(value))
								iconCreator.mask = value;
						} else if (name.equals("scale")
								&& parser.getAttributeName(counter).equals(
										"factor")) {
							iconCreator.scale = Float.parseFloat(parser
									.getAttributeValue(counter));
						} else if (name.equals("item")) {
							String attrName = parser.getAttributeName(counter);
							if (attrName.equals("drawable"))
								drawable = parser.getAttributeValue(counter);
							else if (attrName.equals("component")) {
								value = parser.getAttributeValue(counter);
								component = ComponentName
										.unflattenFromString(value.substring(
												value.indexOf('{') + 1,
												value.indexOf('}')));
							}
						} else if (name.equals("calendar")) {
							String attrName = parser.getAttributeName(counter);
							if (attrName.equals("prefix"))
								prefix = parser.getAttributeValue(counter);
							else if (attrName.equals("component")) {
								value = parser.getAttributeValue(counter);
								component = ComponentName
										.unflattenFromString(value.substring(
												value.indexOf('{') + 1,
												value.indexOf('}')));
							}
						}
						if (drawable != null && component != null)
							iconCreator.iconMap.put(component, drawable);
						else if (prefix != null && component != null)
							iconCreator.dynamicCalendarMap.put(component, prefix);
						counter++;
					} catch (Exception e) {
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return iconCreator;
	}

	/**
	 * True when a pack is loaded or any caller styling differs from the identity: scale 1, no
	 * offset, and no background, foreground or mask.
	 */
	public static boolean isStyled(float scale, float offsetX, float offsetY,
			Drawable background, Drawable foreground, Bitmap mask) {
		return iconCreator != null || scale != 1 || offsetX != 0
				|| offsetY != 0 || background != null || foreground != null
				|| mask != null;
	}

	public static Drawable getIcon(Context context,
			Drawable defaultDrawable, ComponentName name) {
		return getIcon(context, defaultDrawable, 1, 0, 0, null, null, null, name);
	}

	public static Drawable getIcon(Context context,
			Drawable defaultDrawable, float scale, float offsetX, float offsetY,
			Drawable background, Drawable foreground, Bitmap mask,
			ComponentName name) {
		return getIcon(context, new DefaultIcon() {

			@Override
			public Drawable get(Context context) {
				return defaultDrawable;
			}
		}, scale, offsetX, offsetY, background, foreground, mask, name);
	}

	public static Drawable getIcon(Context context,
			DefaultIcon defaultIcon, float scale, float offsetX, float offsetY,
			Drawable background, Drawable foreground, Bitmap mask,
			ComponentName name) {
		return getIcon(context, defaultIcon, scale, offsetX, offsetY,
				background, foreground, mask, name, false);
	}

	public static Drawable getIcon(Context context,
			DefaultIcon defaultIcon, float scale, float offsetX, float offsetY,
			Drawable background, Drawable foreground, Bitmap mask,
			ComponentName name, boolean useIconSizeLimitIfPossible) {
		// Unstyled path: returns the default icon as is, except that when the flag is false, a
		// BitmapDrawable larger than maxIconSize is downscaled keeping its aspect. Example:
		// 512×256 with max 192 gives ratio 0.375 and a 192×96 bitmap.
		if (!isStyled(scale, offsetX, offsetY, background, foreground, mask)) {
			Drawable original = defaultIcon.get(context);
			if (!useIconSizeLimitIfPossible && original instanceof BitmapDrawable
					&& (original.getIntrinsicWidth() > maxIconSize || original
							.getIntrinsicHeight() > maxIconSize)) {
				float ratio = maxIconSize
						/ (float) Math.max(original.getIntrinsicWidth(),
								original.getIntrinsicHeight());
				Bitmap bitmap = ((BitmapDrawable)original).getBitmap();
				return new BitmapDrawable(context.getApplicationContext().getResources(),   Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * ratio), (int)(bitmap.getHeight() * ratio), false)); 
			}
			return original;
		}
		// Without a pack, the static createIcon composes using only the caller's styling.
		if (iconCreator == null)
			return IconCreator.createIcon(null, context, defaultIcon, scale, offsetX,
					offsetY, background, foreground, mask, name);
		// Exceptions escaping composition fall back to the unstyled default icon.
		try {
			return iconCreator.createIcon(context, defaultIcon, scale, offsetX,
					offsetY, background, foreground, mask, name);
		} catch (Exception ex) {
			return defaultIcon.get(context);
		}
	}

	/**
	 * Looks up the day-specific calendar image first: the component's prefix followed by the day
	 * number, e.g. prefix p and day 5 give the name p5. It then tries the pack's static mapping,
	 * and finally the component's activity icon.
	 */
	public static Drawable getCalendarIcon(
			Context context, ComponentName name, int day) {
		Resources resources = null;
		try {
			if (iconCreator != null)
				resources = context.getPackageManager()
						.getResourcesForApplication(iconCreator.iconPackName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		if (name != null && resources != null
				&& iconCreator.dynamicCalendarMap.containsKey(name)) {
			int resId = resources.getIdentifier(
					iconCreator.dynamicCalendarMap.get(name) + day, "drawable",
					iconCreator.iconPackName);
			if (resId > 0) {
				Drawable result = getHdDrawable(context, resources, resId);
				if (result != null)
					return result;
			}
		}
		if (name != null && resources != null
				&& iconCreator.iconMap.containsKey(name)) {
			int resId = resources.getIdentifier(
					iconCreator.iconMap.get(name), "drawable",
					iconCreator.iconPackName);
			if (resId > 0) {
				Drawable result = getHdDrawable(context, resources, resId);
				if (result != null)
					return result;
			}
		}
		try {
			return context.getPackageManager().getActivityIcon(name);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/**
	 * Treats a package as an icon pack when it has appfilter either as a compiled xml resource or
	 * as an asset; any failure, including a missing package, gives false.
	 */
	static boolean isIconPack(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		int resId = 0;
		try {
			Resources resources = packageManager
					.getResourcesForApplication(packageName);
			resId = resources
					.getIdentifier("appfilter", "xml", packageName);
			if (resId > 0)
				return true;
			resources.getAssets().open("appfilter.xml").close();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Fills iconNames from drawable.xml when that yields entries, keeping file order with category
	 * markers. Otherwise it uses the distinct mapped drawable names from appfilter that resolve,
	 * sorted alphabetically. Exceptions are logged and leave whatever was collected.
	 */
	static void loadIconNames(Context context, String packageName,
			List<String> iconNames) {
		iconNames.clear();
		if (packageName == null || packageName.length() == 0)
			return;
		PackageManager packageManager = context.getPackageManager();
		int resId = 0;
		try {
			Resources resources = packageManager
					.getResourcesForApplication(packageName);
			// check if drawable.xml exists
			resId = resources
					.getIdentifier("drawable", "xml", packageName);
			if (resId == 0) {
				try {
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xml = factory.newPullParser();
					InputStream stream = resources.getAssets().open(
							"drawable.xml");
					xml.setInput(stream, null);
					parseDrawables(resources, xml, packageName, iconNames);
					stream.close();
					if (iconNames.size() > 0)
						return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				XmlResourceParser xml = resources.getXml(resId);
				parseDrawables(resources, xml,  packageName, iconNames);
				xml.close();
				if (iconNames.size() > 0)
					return;
			}

			// A null result from parseIconCreator makes the loop below throw; the outer catch then
			// leaves the list empty.
			IconCreator iconCreator = null;
			resId = resources.getIdentifier("appfilter", "xml", packageName);
			if (resId == 0) {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xml = factory.newPullParser();
				InputStream stream = resources.getAssets().open(
						"appfilter.xml");
				xml.setInput(stream, null);
				iconCreator = parseIconCreator(xml, packageName);
				stream.close();
			} else {
				XmlResourceParser xml = resources.getXml(resId);
				iconCreator = parseIconCreator(xml, packageName);
				xml.close();
			}
			String val;
			for (Map.Entry<ComponentName, String> entry : iconCreator.iconMap.entrySet()) {
				val = entry.getValue();
				resId = resources.getIdentifier(val, "drawable",
						packageName);
				if (resId > 0 && iconNames.indexOf(val) == -1)
					iconNames.add(val);
			}
			Collections.sort(iconNames);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty package clears the pack and returns true, meaning default icons. Otherwise
	 * it returns whether the appfilter parsed and its resources were checked without error.
	 */
	public static boolean loadIconPack(Context context, String packageName) {
		if (packageName == null || packageName.length() == 0) {
			iconCreator = null;
			return true;
		}
		PackageManager packageManager = context.getPackageManager();
		int resId = 0;
		try {
			Resources resources = packageManager
					.getResourcesForApplication(packageName);
			resId = resources
					.getIdentifier("appfilter", "xml", packageName);
			if (resId == 0) {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xml = factory.newPullParser();
				InputStream stream = resources.getAssets().open(
						"appfilter.xml");
				xml.setInput(stream, null);
				iconCreator = parseIconCreator(xml, packageName);
				stream.close();
			} else {
				XmlResourceParser xml = resources.getXml(resId);
				iconCreator = parseIconCreator(xml, packageName);
				xml.close();
			}
			// Runs once at load, so later createIcon calls can index the image lists without
			// re-validating names.
			iconCreator.checkResources(resources);
		} catch (Exception e) {
			e.printStackTrace();
			iconCreator = null;
		}
		return iconCreator != null;
	}

	/**
	 * Returns an anti-aliased DST_OUT paint that erases destination pixels where the mask is
	 * opaque. It is shared across calls through the weak cache.
	 */
	private static Paint getPaint() {
		// Held strongly while it is set up, so a collection cannot clear it before it is returned.
		Paint paint = _paint == null ? null : _paint.get();
		if (paint == null) {
			paint = new Paint();
			_paint = new WeakReference<Paint>(paint);
			paint.setAntiAlias(true);
			paint.setXfermode(
					new PorterDuffXfermode(
							PorterDuff.Mode.DST_OUT));
		}
		return paint;
	}

	/**
	 * Category titles become "c:"-prefixed markers. A marker directly followed by another marker
	 * is replaced, so empty categories drop out: c:A, c:B, x becomes c:B, x. An item is added only
	 * if its name resolves to a drawable and differs from the entry just before it.
	 */
	private static void parseDrawables(Resources resources,
			XmlPullParser xml, String packageName,
			List<String> iconNames) {
		String value;
		try {
			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// An exception while reading one event skips only the rest of that event's
				// attributes; parsing continues with the next event.
				try {
					for (int counter = 0; counter < xml
							.getAttributeCount(); counter++) {
						if (xml.getName().equals("category") && xml
								.getAttributeName(counter).equals("title")) {
							value = xml.getAttributeValue(counter);
							if (!TextUtils.isEmpty(value)) {
								if (iconNames.size() > 0 && iconNames.get(
										iconNames.size() - 1).startsWith(
												"c:")) {
									iconNames.remove(
											iconNames.size() - 1);
								}
								iconNames.add("c:" + value);
							}
						} else if (xml.getName().equals("item") && xml
								.getAttributeName(counter).equals(
										"drawable")) {
							value = xml.getAttributeValue(counter);
							if (iconNames.size() == 0 || (iconNames.size() > 0 && !TextUtils.equals(
											value,
											iconNames.get(iconNames.size() - 1)))) {
								if (resources.getIdentifier(value,
										"drawable", packageName) != 0) {
									iconNames.add(value);
								}
							}
						}
					}
				} catch (Exception e) {
				}
				eventType = xml.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
