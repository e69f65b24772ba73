/*
 * Holds one calendar or ValreBex book: its page list, its cart photo items, its colors, its cover
 * spine and its order metadata. It saves the book as a JSON file in internal storage, named from
 * the UUID and the type. The JSON field names (idKey, skuKey, nameKey and the rest) are switched
 * by applyTypeKeys, so that call must come before loadFromJson or toJson, as it does in
 * loadWithUUID. Photos enter through addPhoto, addJallaTorPhoto, addPhotoWithSource or
 * addPhotoItem, which save each new CartPhotoItem to storage and the photo_item database;
 * reloadCartItems rebuilds cartItems from those rows for bookUuid. Pages sit in pages with the
 * front cover at index 0 and the rear cover last, and several helpers map between display indices,
 * page numbers and list positions. Many mutators end with toJson, which both builds and writes the
 * file.
 */
package com.zalrolix.calendar.mode;

import app.upload.ImageUploadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;
import app.calendar.ServerUrls;
import app.calendar2.CartPhotoItem;
import app.calendar2.FontManager2;
import app.calendar2.HolidayCalendar;
import app.calendar2.PhotoSlot;
import app.calendar2.TextElement;
import app.calendar2.ValueSelector;
import app.colors.BitmapUtils;
import app.colors.ColorUtils;
import app.colors.EmojiUtils;
import app.config.LogUtil;
import app.config.PreferencesManager;
import app.config.ViewUtils;
import app.core3.AppState;
import app.dispatch2.EnumOrdinalCodec;
import app.display.FileUtils2;
import app.facedata.FaceDataSaver;
import app.font2.FontConfig;
import app.log.HashUtils;
import app.log.Logger;
import app.media.AnalyticsTracker;
import app.media.DimensionsRepository;
import app.menu.model.BackgroundStyle;
import app.menu.model.HexColor;
import app.menu.model.PatternBackground;
import app.menu.model.PatternColor;
import app.resources.CurrencyFormatter;
import app.security.prefs.JsonFileReader;
import text.MessageBuilder;
import app.text.ArrayUtils;
import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.ArrangePageAdapter;
import com.zalrolix.fplib.mode.WDFace;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;
import com.zalrolix.valrebex.ValreBexArrangePageAdapter;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only synchronization is in addPhoto and addJallaTorPhoto, which lock on the instance around
 * the check-and-add to cartItems. Every other field is a plain public field with no locking.
 */
public final class IxriTra
{
	/**
	 * reorderId and reorderFrom are written by toJson only when reorderFrom is non-zero and
	 * reorderId is non-null. loadFromJson restores them only when both "reorder_id" and
	 * "reorder_from" are present.
	 */
	public String reorderId;
	public int reorderFrom;
	public boolean paid;
	public boolean isReorder = false;
	public boolean sendToFriend;
	public String locale;
	public BackgroundStyle coverBackground;
	public String previewUrl;
	public boolean foilCover = false;
	public CalendarSku productOption;
	public CALStartDate startDate;
	public JSONObject spiData;
	public String title;
	/** Name of the cover page of a ValreBex book, as ValreBexHelper reads it. */
	public String altTitle;
	public String bookUuid;
	public JSONObject holidaySlot;
	public String themeId;
	/**
	 * toJson saves holidays with toJsonWithDates, while toCustomizeJson sends holidays.toJson(). A
	 * null value makes toCustomizeJson send use_default_holiday 1.
	 */
	public HolidayCalendar holidays;
	/**
	 * The three backup values are stored under "backup_calendar_options", using the same sku and
	 * start-date keys as the live values. toJson writes the block only for the calendar types and
	 * only when at least one backup is non-null.
	 */
	public CalendarSku backupProductOption;
	public CALStartDate backupStartDate;
	public HolidayCalendar backupHolidays;
	public boolean manuallyRenamed = false;
	public String thumbnailUrl;
	public String previewGuid;
	public boolean isCopyOrder = false;
	public boolean social = false;
	public boolean addedToCart = false;
	public boolean selfService = false;
	public String oldBookId;
	public String premadeBookId;
	public String reorderBookId;
	public boolean tempCoverUploaded = false;
	public JSONObject socialSource;
	/**
	 * Saved under sortModeKey, which changes with the type. A file read with the wrong keys
	 * therefore loads 0 here.
	 */
	public int sortMode;
	public boolean likeEnabled = true;
	public boolean commentsEnabled = true;
	public boolean locationEnabled = true;
	public boolean dateEnabled = true;
	public String saCartItemId;
	/**
	 * The default is -1, but loadFromJson uses optInt with no fallback, so a file without
	 * "currentPageIndex" loads 0.
	 */
	public int currentPageIndex = -1;
	public int printType;
	/**
	 * These key defaults match the calendar branch of applyTypeKeys. A book built with the
	 * no-argument constructor therefore reads and writes calendar keys until applyTypeKeys runs.
	 */
	public String clientVersionKey = "calendarClientVersion";
	public String dimensionVersion = "1.3";
	public String nameKey = "calendar_name";
	public String sizeKey = "calendarSize";
	public String templateIdKey = "calendar_template_id";
	public boolean generated;
	public boolean loaded;
	public String pendingText;
	public String note;
	public CALPage activePage;
	public Vector<CartPhotoItem> cartItems;
	public IxriTraType type = IxriTraType.RectangleCalendar;
	public String idKey = "calendarID";
	public String cartIdKey = "calendar_id";
	public String startDateKey = "calendarStartDate";
	public String skuKey = "calendarSku";
	public String spiDataKey = "calendar_spi_data";
	public String createdTimeKey = "calendar_created_time";
	public String sortModeKey = "kCalendarSortPhotoByWhat";
	public String bookVersion = "1.6";
	/**
	 * loadFromJson sets this to "-1" when the file has no "client_log_app_version_ixritra_created"
	 * entry.
	 */
	public String appVersion = null;
	public int revision = 0;
	/**
	 * Seconds since the epoch. The constructors divide System.currentTimeMillis() by 1000, and
	 * loadFromJson falls back to the current time when the stored value is missing or 0.
	 */
	public long createdTimeSeconds;
	/**
	 * Holds template names. getOutdatedPages checks a page's templateName against it, and the
	 * layout-deleted dialog clears it before saving.
	 */
	public ArrayList outdatedTemplates;
	/**
	 * While coverSpineSet is false, setTitle and the full constructor copy the book title into the
	 * spine. Once it is true, the spine text is left alone.
	 */
	public CALCoverSpine coverSpine = new CALCoverSpine();
	public boolean coverSpineSet = false;
	/**
	 * The number of months for the calendar types; both constructors start it at 12. ValreBex
	 * files do not store it, so on load it becomes 0, and getExtraPaidBlankPageCount and
	 * changeProductOption compare against that value.
	 */
	public int pageCount;
	/**
	 * toJson writes this only when it is 0 or more. toCustomizeJson uses it as the ValreBex print
	 * quantity keyed by the SKU key.
	 */
	public int printQuantity = 1;
	public String socialKey = "is_social_calendar";
	public String generatedKey = "is_calendar_generated";
	/**
	 * Null after the no-argument constructor until loadFromJson or copy sets it. toCustomizeJson
	 * reads its styleType without a null check.
	 */
	public BackgroundStyle backgroundColor = null;
	/**
	 * When true, the cover color was chosen on its own: setBackgroundColor then leaves
	 * coverBackground untouched, and updateCaptionColors(false) recolors only the non-cover pages.
	 */
	public boolean pngColorSet = false;
	public boolean coverColorManual = false;
	/**
	 * The front cover is at index 0 and the rear cover is last. For ValreBex after
	 * fillPhotosFromCart, the inner covers sit at index 1 and at size-2. Many index formulas below
	 * depend on this layout.
	 */
	public ArrayList<CALPage> pages = new ArrayList<CALPage>();
	public ArrayList<String> upsellings = new ArrayList<String>();
	/**
	 * -1 means "not set": toJson then omits "index", and loadFromJson keeps -1 when the key is
	 * absent.
	 */
	public int pageIndex = -1;
	public boolean postUpsell = false;
	public boolean postUpsellUpgrade = false;
	public JSONObject upgrade;
	/**
	 * Both helpers are built with this instance. addPage and insertPage reach the page list
	 * through navigator.pageAt rather than through pages directly.
	 */
	public CALPageAllocator pageAccessor;
	public CALPageNavigator navigator;

	/**
	 * Used by loadWithUUID and copy. bookUuid stays null, pages stays empty and the keys stay on
	 * the calendar defaults, so the caller must fill these in before saving.
	 */
	public IxriTra()
	{
		pageCount = 12;
		productOption = null;
		startDate = null;
		themeId = null;
		holidaySlot = null;
		backupProductOption = null;
		backupStartDate = null;
		backupHolidays = null;
		thumbnailUrl = "";
		previewGuid = null;
		pageAccessor = new CALPageAllocator(this);
		navigator = new CALPageNavigator(this);
		saCartItemId = null;
		generated = false;
		loaded = false;
		pendingText = null;
		cartItems = new Vector<CartPhotoItem>();
		outdatedTemplates = new ArrayList();

		// Integer division drops the milliseconds: for example, 1700000000999 ms becomes
		// 1700000000 s.
		createdTimeSeconds = System.currentTimeMillis() / 1000;
		appVersion = AppState.getAppFullVersion();
	}

	/**
	 * Builds a fresh book and writes it to storage before returning. The page list becomes the
	 * front cover, then pageCount pages of type Page, then the rear cover: a SKU with monthCount
	 * 12, or a null SKU, gives 14 pages. The ValreBex inner covers are not added here;
	 * fillPhotosFromCart inserts them on its second path.
	 */
	public IxriTra(@NonNull final IxriTraType type, CalendarSku optionSku, CALStartDate startDate, JSONObject spiData, JSONObject holidaySlot)
	{
		pageCount = 12;
		this.productOption = null;
		this.startDate = null;
		this.themeId = null;
		this.holidaySlot = null;
		backupProductOption = null;
		backupStartDate = null;
		backupHolidays = null;
		thumbnailUrl = "";
		previewGuid = null;
		pageAccessor = new CALPageAllocator(this);
		navigator = new CALPageNavigator(this);
		saCartItemId = null;
		generated = false;
		loaded = false;
		pendingText = null;
		cartItems = new Vector<CartPhotoItem>();
		outdatedTemplates = new ArrayList();

		this.type = type;
		// The keys must match the type before toJson runs at the end, or the saved file would use
		// the calendar field names for a ValreBex book.
		applyTypeKeys(type);

		this.bookVersion = "1.6";
		// Falls back to the default dimensions when no current set is loaded, so dimensionVersion
		// is never read from a null object.
		DimensionsRepository.Dimensions2 dimensions = DimensionsRepository.getInstance().current;
		if (dimensions == null)
		{
			dimensions = DimensionsRepository.getDefaultDimensions();
		}
		this.dimensionVersion = dimensions.version;
		this.appVersion = AppState.getAppFullVersion();
		this.revision = 0;
		// A new random UUID names both the JSON file and the photo_item rows that reloadCartItems
		// queries later.
		this.bookUuid = UUID.randomUUID().toString();
		this.pageCount = optionSku != null ? optionSku.monthCount : 12;
		this.productOption = optionSku;
		this.startDate = startDate;
		this.spiData = spiData;
		this.themeId = CalendarConfig.getDefaultCalendarThemeId();
		this.holidaySlot = holidaySlot;

		this.createdTimeSeconds = System.currentTimeMillis() / 1000;

		// set default book title
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
		// The default title is today's date in the first matching market's pattern and locale. The
		// US pattern stays in use when none of the checks match, and the checks run in order, so
		// only the first true one counts.
		if (CurrencyFormatter.isUK())
		{
			sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.UK);
		}
		else if (CurrencyFormatter.isFR())
		{
			sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.FRANCE);
		}
		else if (CurrencyFormatter.isDE())
		{
			sdf = new SimpleDateFormat("dd. MMMM yyyy", Locale.GERMANY);
		}
		else if (CurrencyFormatter.isIT())
		{
			sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALY);
		}
		else if (CurrencyFormatter.isCA())
		{
			sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.CANADA);
		}
		else if (CurrencyFormatter.isES())
		{
			sdf = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", new Locale("es", "ES"));
		}
		else if (CurrencyFormatter.isIE())
		{
			sdf = new SimpleDateFormat("dd MMMM yyyy", new Locale("en", "IE"));
		}
		else if (CurrencyFormatter.isNL())
		{
			sdf = new SimpleDateFormat("dd MMMM yyyy", new Locale("nl", "NL"));
		}
		else if (CurrencyFormatter.isPL())
		{
			sdf = new SimpleDateFormat("dd MMMM yyyy", new Locale("pl", "PL"));
		}
		else if (CurrencyFormatter.isBE())
		{
			sdf = new SimpleDateFormat("dd MMMM yyyy", CurrencyFormatter.getCurrentLocale());
		}
		else if (CurrencyFormatter.isAT())
		{
			sdf = new SimpleDateFormat("dd. MMMM yyyy", new Locale("de", "AT"));
		}
		this.title = sdf.format(new Date());
		// coverSpineSet is still false in a new instance, so this branch always runs here and the
		// spine title starts equal to the book title.
		if (!coverSpineSet)
		{
			coverSpine.setTitle(this.title);
		}
		
		// New books start with one fixed hex color as the page background. setCoverColor below
		// makes the cover use the same style.
		this.backgroundColor = new HexColor(ColorUtils.hexStringForColor(0xFFFFFFFF));

		this.pages.clear();

		// Pages are appended in order, so this call has to come first to give index 0 to the front
		// cover.
		this.addPage(CALPage.PageType.CoverFront, type);
		for (int i = 0; i < this.pageCount; i++)
		{
			this.addPage(CALPage.PageType.Page, type);
		}

		CALPage backCover = this.addPage(CALPage.PageType.CoverRear, type);
		// social is still false in a new instance, so a new book's rear cover always has
		// showProfile turned off.
		if (!this.social)
		{
			backCover.showProfile = false;
			backCover.notifyIxriTraChanged();
		}
		
		// pages is non-empty by now, so setCoverColor runs updateCaptionColors(true) and paints
		// both covers.
		this.setCoverColor(this.backgroundColor);
		
		// Loads any photo_item rows for the new UUID, then drops upsell entries before the first
		// save.
		this.reloadCartItems();
		this.upsellings.clear();

		this.toJson();
	}

	/**
	 * Matches itemId ignoring case, for example "AbC" against "abc". Returns false for a null list
	 * or an empty id. Each element is cast to CartPhotoItem, and its itemId must be non-null.
	 */
	public static boolean hasItemWithId(String itemId, Vector items)
	{
		if (items == null || TextUtils.isEmpty(itemId))
		{
			return false;
		}

		Iterator iter = items.iterator();
		while (iter.hasNext())
		{
			if (((CartPhotoItem) iter.next()).itemId.equalsIgnoreCase(itemId))
				return true;
		}
		return false;
	}

	public static Bitmap mergeCoverPreview(IxriTra book, Bitmap frontCoverBitmap, Context context)
	{
		// getClass() throws NullPointerException for a null book; the result itself is discarded.
		book.getClass();
		// Every size is scaled by how the bitmap compares to the reference page. For example, a
		// bitmap twice REF_WIDTH wide gives cover_w twice COVER_WIDTH and scale 2. The vertical
		// offset subtracts the scaled OFFSET_Y from an unscaled BASE_OFFSET_Y.
		float scale = (float) frontCoverBitmap.getWidth() / ArrangePageAdapter.REF_WIDTH;
		int cover_w = (int) ((float) ArrangePageAdapter.COVER_WIDTH / ArrangePageAdapter.REF_WIDTH * (float) frontCoverBitmap.getWidth());
		int cover_h = (int) ((float) ArrangePageAdapter.COVER_HEIGHT / ArrangePageAdapter.REF_HEIGHT * (float) frontCoverBitmap.getHeight());
		int offset_x = (int)(ArrangePageAdapter.OFFSET_X * 1 * scale);
		int offset_y = (int)(ArrangePageAdapter.BASE_OFFSET_Y - ArrangePageAdapter.OFFSET_Y * scale);

		// The resource background is scaled to coverSize. The merge gets the front cover at the
		// computed offset and the background at 0,0, and returns a bitmap of coverSize.
		Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.cal_page_cover_front_bg);
		Size coverSize = new Size(cover_w, cover_h);
		background = BitmapUtils.scaleTo(background, coverSize);
		return BitmapUtils.mergeBitmaps(
				new Bitmap[] { frontCoverBitmap, background }, 
				new Rect[] { new Rect(offset_x, offset_y, 0, 0), new Rect(0, 0, 0, 0) }, 
				coverSize);
	}

	/**
	 * Returns only a file name, with no directory.
	 */
	public static String getCoverPreviewPath(String uuid)
	{
		return String.format("cover_preview_%s.jpg", uuid);
	}

	/**
	 * Both snapshot paths sit under the app files directory in a folder named after the book UUID.
	 */
	public static String getCoverSnapshotPathForSA(String uuid)
	{
		return FileUtils2.getFilePath(AppState.getApplication()) + File.separator + uuid + File.separator + "sa_cover_snapshot.jpg";
	}

	public static String getCoverSnapshotPathWithGiftMailer(String uuid)
	{
		return FileUtils2.getFilePath(AppState.getApplication()) + File.separator + uuid + File.separator + "cover_snapshot_gift_mailer.jpg";
	}

	/**
	 * The cache path has a fixed "1.1" segment between the cache root and the UUID folder.
	 * getCacheFilePath creates it on demand.
	 */
	public static String getIxriTraCacheDir(String uuid)
	{
		return FileUtils2.getCachePath(AppState.getApplication()) + File.separator + "1.1" + File.separator + uuid;
	}

	/**
	 * The type chooses the file name prefix, so loading with the wrong type looks for a different
	 * file.
	 */
	public static String getIxriTraFileName(String uuid, IxriTraType type)
	{
		if (type == IxriTraType.ValreBex)
		{
			return String.format("instant_book_%s.json", uuid);
		}
		else
		{
			return String.format("calendar_%s.json", uuid);
		}
	}

	/**
	 * Returns null when no file exists. applyTypeKeys has to run before loadFromJson because
	 * loadFromJson reads idKey, nameKey and the other keys. The keys follow the type passed in,
	 * even if the file's book_type later changes the type.
	 */
	public static IxriTra loadWithUUID(String uuid, IxriTraType type)
	{
		String filename = getIxriTraFileName(uuid, type);
		JSONObject json = JsonFileReader.getJSONFormInternalStorage(AppState.getApplication(), filename);
		if (json != null)
		{
			IxriTra book = new IxriTra();
			book.applyTypeKeys(type);
			book.loadFromJson(json);
			return book;
		}
		else
		{
			return null;
		}
	}

	public static Bitmap mergeBitmapWithValreBexForeground(Bitmap backgroundBitmap, Context context)
	{
		// Uses the same scaling scheme as mergeCoverPreview, with the ValreBex back reference
		// sizes, but here both offsets are multiplied by scale.
		float scale = (float)backgroundBitmap.getWidth() / ValreBexArrangePageAdapter.BACK_REF_WIDTH;
		int bg_w = (int) ((float) ValreBexArrangePageAdapter.BACK_BG_WIDTH / ValreBexArrangePageAdapter.BACK_REF_WIDTH * (float) backgroundBitmap.getWidth());
		int bg_h = (int) ((float) ValreBexArrangePageAdapter.BACK_BG_HEIGHT / ValreBexArrangePageAdapter.BACK_REF_HEIGHT * (float) backgroundBitmap.getHeight());
		int offset_x = (int) (ValreBexArrangePageAdapter.BACK_OFFSET * 1 * scale);
		int offset_y = (int)(ValreBexArrangePageAdapter.TEXT_OFFSET * scale);

		Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.cal_page_cover_front_bg_100);
		Size coverSize = new Size(bg_w, bg_h);
		background = BitmapUtils.scaleTo(background, coverSize);
		return BitmapUtils.mergeBitmaps(
				new Bitmap[] { backgroundBitmap, background }, 
				new Rect[] { new Rect(offset_x, offset_y, 0, 0), new Rect(0, 0, 0, 0) }, 
				coverSize);
	}

	/**
	 * Shows a dialog with one OK button that cannot be dismissed any other way. With
	 * useCurrentBook, the given pages are reset on the current book. Otherwise the first of
	 * photoBooks becomes current and its own outdated pages are reset. In both cases the listener
	 * receives the reset pages, and only the second case then reopens the design activity.
	 */
	public static void showLayoutDeletedDialog(final Context context, 
			final ArrayList<IxriTra> photoBooks, 
			final ArrayList<CALPage> pages, 
			final IxriTraListener listener, 
			final boolean useCurrentBook)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final ArrayList<CALPage> sendMessagePages = pages;

		String message = CurrencyFormatter.getString(R.string.CAL_TEMPLATE_DELETED_MSG);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.cal_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				ArrayList userPages = sendMessagePages;
				if (useCurrentBook)
				{
					if (userPages != null && !userPages.isEmpty())
					{
						Iterator iter = userPages.iterator();
						while (iter.hasNext())
						{
							CALPage page = (CALPage) iter.next();
							if (page != null)
							{
								page.resetLayout();
							}
						}
					}

					// Only the current book's outdated list is cleared and saved. The pages reset
					// above are the ones the caller passed in.
					IxriTra book = BookManager.getInstance().currentBook;
					book.outdatedTemplates.clear();
					book.toJson();
				}
				else if (photoBooks != null && photoBooks.size() > 0)
				{
					IxriTra book = photoBooks.get(0);
					BookManager.getInstance().setCurrentBook(book);

					// useCurrentBook is false on this path, so getOutdatedPages(false) collects
					// pages with an enabled foil template, pages with no template, and pages whose
					// disabled template is named in outdatedTemplates.
					ArrayList pages = book.getOutdatedPages(useCurrentBook);
					if (pages.size() > 0)
					{
						Iterator iter = pages.iterator();
						while (iter.hasNext())
						{
							CALPage page = (CALPage) iter.next();
							if (page != null)
							{
								page.resetLayout();
							}
						}
					}

					book.outdatedTemplates.clear();
					// toJson reads coverSpine.font, so a missing spine is replaced before saving.
					if (book.coverSpine == null)
					{
						book.coverSpine = new CALCoverSpine();
					}
					book.toJson();
					// The listener receives the pages reset on this path, not the caller's list.
					userPages = pages;
				}

				if (listener != null)
				{
					listener.onPagesChanged(userPages);
				}

				if (!useCurrentBook)
				{
					Intent intent = new Intent(context, CALDesignIxriTraActivity.class);
					intent.putExtra("isBackCausedByLayoutDeleted", true);
					// With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing design screen are
					// closed instead of another copy being stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	public SizeF getCoverSize()
	{
		// The width is the full screen width, and the height is that width times this book's
		// height ratio.
		float width = ViewUtils.getScreenSize().width;
		float height = DimensionsRepository.getInstance().getHeightRatio(this) * width;
		return new SizeF(width, height);
	}

	/**
	 * ValreBex reserves 5 non-content pages and other types reserve 2 covers. Example: a
	 * 12-month calendar holds 14 pages and returns 12.
	 */
	public int getContentPageCount()
	{
		return this.type == IxriTraType.ValreBex ? (this.pages.size() - 5) : (this.pages.size() - 2);
	}

	public CartPhotoItem findItemById(String photoId)
	{
		// Matches itemId with a case-sensitive equals, unlike hasItemWithId. A get that throws is
		// reported and that index is skipped. A null photoId matches nothing and returns null.
		for (int index = 0; index < this.cartItems.size(); ++index)
		{
			CartPhotoItem item;

			try
			{
				item = this.cartItems.get(index);
			}
			catch (Exception exception)
			{
				LogUtil.sendExceptionToGA(exception);
				item = null;
			}

			if (item != null && item.itemId != null && item.itemId.equals(photoId))
			{
				return item;
			}
		}
		return null;
	}

	public CartPhotoItem findItemByPhotoId(String photoId)
	{
		// Same scan as findItemById, but on photoId. A match is read from cartItems a second time
		// before it is returned.
		for (int index = 0; index < this.cartItems.size(); ++index)
		{
			CartPhotoItem item;

			try
			{
				item = this.cartItems.get(index);
			}
			catch (Exception exception)
			{
				LogUtil.sendExceptionToGA(exception);
				item = null;
			}

			if (item != null && item.photoId != null && item.photoId.equals(photoId))
			{
				return this.cartItems.get(index);
			}
		}
		return null;
	}

	/**
	 * Maps a display index to a page. The last display index is always the back cover. For
	 * ValreBex, the one before it is pages[size-2]. Example: an ValreBex with 11 pages and 6
	 * content pages has 10 display pages. Index 9 gives pages[10] and index 8 gives pages[9], so
	 * pages[8] cannot be reached through this method.
	 */
	public CALPage getPageAt(int index)
	{
		// Indices outside 0 to display count minus 1 return null, which cleanupPages and the other
		// range loops rely on to skip them.
		int pageCount = getDisplayPageCount();
		if (index >= pageCount || index < 0)
		{
			return null;
		}
		if (index == pageCount - 1)
		{
			return this.getBackCover();
		}
		if (this.type == IxriTraType.ValreBex && index == pageCount - 2)
		{
			return this.pages.get(this.pages.size() - 2);
		}
		return this.pages.get(index);
	}

	public int findAddPageIndex()
	{
		// Scans from the end, so the last AddPage wins. It returns 0 when none exists, which is
		// the same value as the front cover's position.
		for (int i = this.pages.size() - 1; i >= 0; i--)
		{
			if (this.pages.get(i).pageType == CALPage.PageType.AddPage)
			{
				return i;
			}

		}

		return 0;
	}

	public CALPage getFrontCover()
	{
		// Both cover getters throw IndexOutOfBoundsException when pages is empty.
		return this.pages.get(0);
	}

	public CALPage getBackCover()
	{
		return this.pages.get(this.pages.size() - 1);
	}

	public String getPageDateString(CALPage page)
	{
		// Page number 1 gives the start month itself, and page number 3 gives two months later;
		// Calendar.add carries into the next year. A front cover (number 0) gives the month before
		// the start. Returns null for a null page or a null startDate.
		String result = null;
		if (page != null)
		{
			int pageIdx = getPageNumber(page);

			if (this.startDate != null)
			{
				Calendar calendar = this.startDate.toCalendar();
				calendar.add(Calendar.MONTH, pageIdx - 1);
				CALStartDate pageDate = CALStartDate.fromCalendar(calendar);
				if (pageDate != null)
				{
					result = pageDate.toString();
				}
			}
		}
		return result;
	}

	/**
	 * page must be non-null. Returns the position in pages, falling back to the position of the
	 * page this one was copied from. Cover types then override it: ValreBex covers map to 0, 1,
	 * count-2 and count-1, and a calendar front cover maps to 0. Returns -1 if the page is not
	 * found and is not a cover.
	 */
	public int getPageNumber(CALPage page)
	{
		// indexOf uses equals. A copied page that is not in the list falls back to the position of
		// its source page.
		int pageNumber = this.pages.indexOf(page);
		if (pageNumber == -1)
		{
			CALPage sourcePage = page.sourcePageRef == null ? null : (CALPage) page.sourcePageRef.get();
			if (sourcePage != null)
			{
				pageNumber = this.pages
						.indexOf(page.sourcePageRef == null ? null : (CALPage) page.sourcePageRef.get());
			}
		}
		
		int pageCount = this.getDisplayPageCount();

		if (this.type == IxriTraType.ValreBex)
		{
			if (page.pageType == CALPage.PageType.CoverRearBack)
			{
				return pageCount - 2;
			}
			if (page.pageType == CALPage.PageType.CoverRear)
			{
				return pageCount - 1;
			}
			if (page.pageType == CALPage.PageType.CoverFrontBack)
			{
				return 1;
			}
			if (page.pageType == CALPage.PageType.CoverFront)
			{
				return 0;
			}
		}
		else
		{
			if (page.pageType == CALPage.PageType.CoverFront)
			{
				return 0;
			}
		}

		return pageNumber;
	}

	/**
	 * Chooses by the ordinal of pageType. Ordinal 0 maps to 0, ordinals 2 and 5 map to the page
	 * number minus one, ordinal 4 maps to the display count minus two, and any other ordinal gives
	 * -1. For example, an ordinal-2 page at list position 5 gives 4.
	 */
	public int getPageIndexForType(CALPage page)
	{
		if (page == null)
		{
			return -1;
		}

		int pageCount = getDisplayPageCount();

		int index = -1;
		switch (page.pageType.ordinal())
		{
		case 0:
			index = 0;
			break;
		case 2:
		case 5:
			index = getPageNumber(page) - 1;
			break;
		case 4:
			index = pageCount - 2;
			break;
		default:
			break;
		}

		return index;
	}

	public String getId()
	{
		return this.bookUuid;
	}

	/**
	 * Must run before loadFromJson or toJson. Both calendar types share the calendar key set; only
	 * ValreBex switches to the book keys.
	 */
	public void applyTypeKeys(IxriTraType type)
	{
		if (type == IxriTraType.ValreBex)
		{
			this.clientVersionKey = "bookClientVersion";
			this.idKey = "ixritraID";
			this.cartIdKey = "book_id";
			this.sizeKey = "valreBexSize";
			this.startDateKey = "bookStartDate";
			this.skuKey = "bookSku";
			this.spiDataKey = "book_spi_data";
			this.nameKey = "book_name";
			this.templateIdKey = "book_template_id";
			this.createdTimeKey = "book_created_time";
			this.sortModeKey = "kBookSortPhotoByWhat";
			this.socialKey = "is_social_book";
			this.generatedKey = "is_book_generated";
		}
		else
		{
			this.clientVersionKey = "calendarClientVersion";
			this.idKey = "calendarID";
			this.cartIdKey = "calendar_id";
			this.sizeKey = "calendarSize";
			this.startDateKey = "calendarStartDate";
			this.skuKey = "calendarSku";
			this.spiDataKey = "calendar_spi_data";
			this.nameKey = "calendar_name";
			this.templateIdKey = "calendar_template_id";
			this.createdTimeKey = "calendar_created_time";
			this.sortModeKey = "kCalendarSortPhotoByWhat";
			this.socialKey = "is_social_calendar";
			this.generatedKey = "is_calendar_generated";
		}
	}

	public int getExtraPaidBlankPageCount()
	{
		// A null page list yields 1, the same code as "nothing extra".
		if (this.pages == null)
		{
			Logger.e("WDIxriTra", "isHaveAdditionalPaidBlankPage: pages == null");
			return 1;
		}

		int counter = 0;
		// Counts photo-less pages between the two outer covers, indices size-2 down to 1. For
		// ValreBex this range also includes the inner covers.
		for (int i = this.pages.size() - 2; i >= 1; i--)
		{
			if (this.pages.get(i) != null && !this.pages.get(i).hasPhotos())
			{
				++counter;
			}

		}

		// Return codes: 2 for four or more blanks when the content count equals pageCount, 3 for
		// one to three blanks, 4 for any blank when there are more content pages than pageCount,
		// and 1 otherwise. For example, 14 pages, 12 months and 5 blanks give 2; 2 blanks give 3;
		// none gives 1.
		if (this.getContentPageCount() == pageCount)
		{
			if (counter >= 4)
				return 2;
			if (counter <= 3 && counter > 0)
				return 3;
		}
		else if (this.getContentPageCount() > pageCount)
		{
			if (counter >= 1)
				return 4;
		}

		return 1;

	}

	public boolean hasBlankPhotoSlots()
	{
		if (this.pages == null)
		{
			Logger.e("WDIxriTra", "isHaveBlankPhotoSlots: pages == null");
			return false;
		}
		// A book with fewer than 20 content pages returns false. From 20 upward the list has at
		// least 22 entries, so index 21 below is in range.
		if (this.getContentPageCount() < 20)
		{
			return false;
		}

		int counter = 0;
		// Checks the 20 pages at indices 21 down to 2 and counts those with no photos, skipping
		// extended templates. Four or more returns true at once, without touching the preference.
		for (int i = 21; i > 1; i--)
		{
			if (this.pages.get(i) != null && this.pages.get(i).photos != null && this.pages.get(i).getPhotoSlots() != null && !this.pages.get(i).isExtendedTemplate())
			{
				int photoCount = this.pages.get(i).photos.size();
				int photoSlotCount = this.pages.get(i).getPhotoSlots().size();

				if (photoCount <= 0)
				{
					++counter;
				}
			}
			else
			{
				// Pages that are null, have no photo list or no slot list, or use an extended
				// template land here and are only logged.
				Logger.e("WDIxriTra", "isHaveBlankPhotoSlots--->pages.get(i) != null && pages.get(i).getAllPhotos() != null");
			}
		}

		if (counter >= 4)
		{
			return true;
		}

		// The preference is first reset to -1, then overwritten with the index of a cover that has
		// open slots: 0 for the front and size-1 for the rear. When both covers match, the rear
		// index stays.
		PreferencesManager.instance().putInt(-1, "pageindex_blankslot");

		int extraCount = 0;

		// 前封是多图布局
		CALPage frontCover;
		frontCover = this.pages.get(0);
		if (frontCover != null && frontCover.pageType == CALPage.PageType.CoverFront && frontCover.isMultiSlot())
		{
			boolean flag;
			if (frontCover.photos != null && frontCover.getPhotoSlots() != null)
			{
				int photoCount = frontCover.photos.size();
				int photoSlotCount = frontCover.getPhotoSlots().size();

				// A cover counts as having open slots when it has no photos, or when its photo and
				// slot counts differ. For example, 2 photos in 3 slots counts, and 3 in 3 does
				// not.
				flag = photoCount <= 0 || (photoCount > 0 && photoSlotCount > 0 && photoCount != photoSlotCount);
			}
			else
			{
				flag = false;
			}

			if (flag)
			{
				// 那么++extraCount
				++extraCount;

				PreferencesManager.instance().putInt(0, "pageindex_blankslot");
			}
		}

		CALPage backCover;
		backCover = this.pages.get(this.pages.size() - 1);
		if (backCover != null && backCover.pageType == CALPage.PageType.CoverRear && backCover.isMultiSlot())
		{
			boolean flag;
			if (backCover.photos != null && backCover.getPhotoSlots() != null)
			{
				int photoCount = backCover.photos.size();
				int photoSlotCount = backCover.getPhotoSlots().size();

				flag = photoCount <= 0 || (photoCount > 0 && photoSlotCount > 0 && photoCount != photoSlotCount);
			}
			else
			{
				flag = false;
			}

			if (flag)
			{
				// 那么++extraCount
				++extraCount;

				// Written after the front cover's 0, so the rear cover's index wins when both
				// covers have open slots.
				PreferencesManager.instance().putInt(this.pages.size() - 1, "pageindex_blankslot");
			}
		}

		return extraCount > 0;
	}

	public boolean isSocial()
	{
		return this.social;
	}

	public boolean isSquareCalendar()
	{
		return this.type == IxriTraType.SquareCalendar;
	}

	public void loadFromJson(JSONObject json)
	{
		// Reads the id with the current idKey, so applyTypeKeys must already match the file.
		this.bookUuid = json.optString(this.idKey);
		// The "isSquare" key overrides book_type. book_type goes through valueOf, which throws
		// IllegalArgumentException for an unknown name. The keys are not re-applied after the type
		// changes here.
		if (json.has("isSquare"))
		{
			this.type = IxriTraType.SquareCalendar;
		}
		else if (json.has("book_type") && !TextUtils.isEmpty(json.optString("book_type")))
		{
			this.type = IxriTraType.valueOf(json.optString("book_type"));
		}

		// The version comes from clientVersionKey first, then "bookVersion", then the literal
		// "1.6".
		if (!json.isNull(this.clientVersionKey))
		{
			this.bookVersion = json.optString(this.clientVersionKey, "1.6");
		}
		else if (!json.isNull("bookVersion"))
		{
			this.bookVersion = json.optString("bookVersion");
		}
		else
		{
			this.bookVersion = "1.6";
		}


		// Files without dimensionVersion get "1.0" when compareBookVersion ranks bookVersion below
		// "1.1", and "1.1" otherwise.
		if (!json.isNull("dimensionVersion"))
		{
			this.dimensionVersion = json.optString("dimensionVersion");
		}
		else
		{
			this.dimensionVersion = ViewUtils.compareBookVersion(this.bookVersion, "1.1") < 0 ? "1.0" : "1.1";
		}

		if (!json.isNull("client_log_app_version_ixritra_created"))
		{
			this.appVersion = json.optString("client_log_app_version_ixritra_created");
		}
		else
		{
			this.appVersion = "-1";
		}
		this.revision = json.optInt("revision", 0);
		this.createdTimeSeconds = json.optLong(this.createdTimeKey, 0);
		// A missing or zero creation time is replaced with the current time, so the field is never
		// 0 after loading.
		if (this.createdTimeSeconds == 0)
		{
			this.createdTimeSeconds = System.currentTimeMillis() / 1000;
		}
		this.locale = json.optString("locale");
		this.title = json.optString(this.nameKey);
		this.manuallyRenamed = ViewUtils.optBoolean(json, "isManualRenamed", false);
		this.paid = json.optBoolean("PAID");
		this.foilCover = json.optBoolean("is_foilcover");
		this.isReorder = json.optBoolean("is_reorder");
		this.sendToFriend = json.optBoolean("send_to_friend");
		// The reorder pair is restored only when both keys exist, matching the condition in
		// toJson.
		if (json.has("reorder_from") && json.has("reorder_id"))
		{
			this.reorderId = json.optString("reorder_id");
			this.reorderFrom = CALPBCart.BookItem.codeOf(json.optString("reorder_from"));
		}
		this.social = json.optBoolean(this.socialKey);
		this.isCopyOrder = json.optBoolean("is_copyorder");
		this.addedToCart = json.optBoolean("has_add_to_cart");
		this.selfService = json.optBoolean("is_selfservice");
		this.oldBookId = json.optString("ixritraIDOld");
		this.premadeBookId = json.optString("premade_book_id");
		this.reorderBookId = json.optString("reorder_book_id");
		this.sortMode = json.optInt(this.sortModeKey);
		this.previewUrl = json.optString("book_preview_url");
		this.tempCoverUploaded = json.optBoolean("is_temp_cover_uploaded");
		this.currentPageIndex = json.optInt("currentPageIndex");

		// Falls back to 0 when sizeKey is absent, which is what happens for ValreBex files.
		this.pageCount = json.optInt(this.sizeKey);
		this.startDate = CALStartDate.fromJSON(json.optJSONObject(this.startDateKey));
		this.productOption = CalendarSku.CalendarSkuJson.fromJson(json.optJSONObject(this.skuKey));
		this.holidays = HolidayCalendar.fromJson(json.optJSONObject("enabled_holidays"), false);

		// Backup values are read with the same keys as the live values. Each part is optional, and
		// a missing part leaves that backup field unchanged.
		JSONObject backupOptions = json.optJSONObject("backup_calendar_options");
		if (backupOptions != null)
		{
			JSONObject startDateJson = backupOptions.optJSONObject(this.startDateKey);
			if (startDateJson != null)
			{
				this.backupStartDate = CALStartDate.fromJSON(startDateJson);
			}

			JSONObject backupProductOptionJson = backupOptions.optJSONObject(this.skuKey);
			if (backupProductOptionJson != null)
			{
				this.backupProductOption = CalendarSku.CalendarSkuJson.fromJson(backupProductOptionJson);
			}

			JSONObject backupHolidaysJson = backupOptions.optJSONObject("enabled_holidays");
			if (backupHolidaysJson != null)
			{
				this.backupHolidays = HolidayCalendar.fromJson(backupHolidaysJson, false);
			}
		}

		this.spiData = json.optJSONObject(this.spiDataKey);
		this.holidaySlot = json.optJSONObject("holiday_slot");
		this.themeId = json.optString(this.templateIdKey);
		this.saCartItemId = json.optString("sa_calendar_cart_item_id");
		this.generated = json.optBoolean(this.generatedKey);

		JSONObject socialOptions = json.optJSONObject("social_book_detail_options");
		if (socialOptions != null)
		{
			// These use optBoolean without a fallback, so a missing entry turns the option off,
			// even though the fields default to true.
			this.likeEnabled = socialOptions.optBoolean("like");
			this.commentsEnabled = socialOptions.optBoolean("comments");
			this.locationEnabled = socialOptions.optBoolean("location");
			this.dateEnabled = socialOptions.optBoolean("date");
		}

		// An unparseable or missing background falls back to the same fixed hex color the
		// constructor uses.
		this.backgroundColor = BackgroundStyle.parseString(json.optString("bkgnd_color"));
		if (this.backgroundColor == null)
		{
			this.backgroundColor = new HexColor(ColorUtils.hexStringForColor(0xFFFFFFFF));
		}

		// With no stored cover color, the cover takes the page background.
		BackgroundStyle coverBg = BackgroundStyle.parseString(json.optString("png_color"));
		if (coverBg == null)
		{
			coverBg = this.backgroundColor;
		}

		this.pngColorSet = json.optBoolean("png_color_set");
		this.coverColorManual = json.optBoolean("cover_color_manually_set", false);

		JSONArray pagesArray = json.optJSONArray("PAGES");
		this.pages.clear();

		boolean refreshColors = false;
		for (int i = 0; pagesArray != null && i < pagesArray.length(); i++)
		{
			// Each page is rebuilt from its own JSON and bound to this book before it is stored.
			CALPage page = CALPageAllocator.allocWDPage(pagesArray.optJSONObject(i), this);
			page.setIxriTra(this);
			this.pages.add(page);

			// foilCover is overwritten from the front cover's template, so the stored
			// "is_foilcover" survives only when the file has no front cover page. A missing
			// template gives false.
			if (page.pageType == CALPage.PageType.CoverFront)
			{
				TemplateLayout frontTemplate = LayoutTemplateManager.getInstance().getTemplate(page.templateName);
				this.foilCover = frontTemplate != null && frontTemplate.hasFoil();
			}
			// Becomes true when any content page's JSON lacks "png_color". That triggers the color
			// refresh below once all pages are loaded.
			if (page.pageType == CALPage.PageType.Page && !refreshColors)
			{
				refreshColors = !pagesArray.optJSONObject(i).has("png_color");
			}
		}

		// Runs after the pages exist, so updateCaptionColors(true) can reach both covers.
		this.setCoverColor(coverBg);
		if (refreshColors)
		{
			// Unless the cover color was set on its own, the cover is reset to the page
			// background. Then all relevant pages get their captions recolored.
			if (!this.pngColorSet && !this.coverColorManual)
			{
				setCoverColor(backgroundColor);
			}
			updateCaptionColors(false);
		}
		
		this.coverSpineSet = json.optBoolean("is_coverspine_set");
		JSONObject coverSpine = json.optJSONObject("coverSpine");
		if (coverSpine != null)
		{
			// The spine font is looked up by the stored "face" value, with a fixed font name as
			// the default.
			FontConfig coverSpineFont = FontManager2.getInstance().findFontByName(coverSpine.optString("face", "Playfair"));
			this.coverSpine.font = coverSpineFont;
			this.coverSpine.setTitle(coverSpine.optString("str"));
			this.coverSpine.setSubtitle(coverSpine.optString("refer_str"));
			this.coverSpine.color = coverSpine.optString("color");
			
		}
		else
		{
			// Without stored spine data, a new spine takes the book title as both title and
			// subtitle.
			this.coverSpine = new CALCoverSpine();
			this.coverSpine.setTitle(this.title);
			this.coverSpine.setSubtitle(this.title);
		}

		if (json.has("print"))
		{
			this.printType = CALPBCart.BookItem.codeOf(json.optString("print"));
		}
		if (json.has("printQuantity"))
		{
			this.printQuantity = json.optInt("printQuantity");
		}
		if (json.has("thumbnail_url"))
		{
			this.thumbnailUrl = json.optString("thumbnail_url");
		}
		if (json.has("preview_guid"))
		{
			this.previewGuid = json.optString("preview_guid");
		}

		// This must run after bookUuid and bookVersion are set, because each CartPhotoItem is
		// built with them and the database query filters on bookUuid.
		reloadCartItems();
		upsellings.clear();

		JSONArray upsellArray = json.optJSONArray("upsellings");
		if (upsellArray != null)
		{
			for (int i = 0; i < upsellArray.length(); i++)
			{
				String upsell = null;
				// Entries that throw or are empty are skipped, so the list holds only non-empty
				// strings.
				try
				{
					upsell = upsellArray.getString(i);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(upsell))
				{
					upsellings.add(upsell);
				}
			}
		}

		this.socialSource = json.optJSONObject("social_book_source");
		if (json.has("index"))
		{
			this.pageIndex = json.optInt("index", -1);
		}
		if (json.has("is_post_upsell"))
		{
			this.postUpsell = ViewUtils.optBoolean(json, "is_post_upsell", false);
		}
		if (json.has("is_post_upsell_upgrade"))
		{
			this.postUpsellUpgrade = ViewUtils.optBoolean(json, "is_post_upsell_upgrade", false);
		}
		if (json.has("upgrade"))
		{
			this.upgrade = json.optJSONObject("upgrade");
		}

		// Every load removes these four stored preference entries.
		PreferencesManager.instance().remove("last_font");
		PreferencesManager.instance().remove("last_color");
		PreferencesManager.instance().remove("last_align");
		PreferencesManager.instance().remove("last_size");
	}

	public void reloadCartItems()
	{
		this.cartItems.clear();
		// load photo items from DB
		IxriTraDatabaseManager manager = IxriTraDatabaseManager.getInstance();
		// Queries the photo_item rows for this book. Column 0 is the book id and column 1 the item
		// id, and together they give the item's file name.
		String[] selectionArgs = { this.bookUuid };
		Cursor cursor = manager.dbHelper.getReadableDatabase()
				.query("photo_item", IxriTraDatabaseManager.PHOTO_ITEM_COLUMNS, "book_uuid = ? ", selectionArgs, null, null, null);
		try
		{
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					String ixriTraId = cursor.getString(0);
					String itemId = cursor.getString(1);
					String itemFileName = CartPhotoItem.getPhotoItemFileName(ixriTraId, itemId);

					CartPhotoItem photo = new CartPhotoItem(this.bookVersion, this.bookUuid);
					// An item is added only when its file loads and no item with the same id
					// (ignoring case) is already in the list. The cursor is closed in finally even
					// if loading throws.
					if (photo.loadFromStorage(itemFileName) && !hasItemWithId(photo.itemId, this.cartItems))
					{
						this.cartItems.add(photo);
					}
				}
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	public void cleanupPages(int range_start, int range_end)
	{
		// Accepts the bounds in either order and covers them inclusively; for example, (9, 4)
		// touches 4 through 9. Indices with no page are skipped. Only caption colors are
		// refreshed.
		int from = Math.min(range_start, range_end);
		int to = Math.max(range_start, range_end);

		for (int i = from; i <= to; ++i)
		{
			CALPage page = getPageAt(i);
			if (page != null)
			{
				page.refreshCaptionColors();
			}
		}
	}
	
	public void updatePageLayouts(int range_start, int range_end)
	{
		try
		{
			// Non-social books return at once. Any exception inside, such as a null page from
			// getPageAt, ends the loop and is only printed.
			if (!isSocial()) // only handle social layouts
			{
				return;
			}
			int from = Math.min(range_start, range_end);
			int to = Math.max(range_start, range_end);
			
			for (int i = from; i <= to; ++i)
			{
				CALPage page = getPageAt(i);
				if (page.pageType == CALPage.PageType.Page)
				{
					TemplateLayout layout = page.getTemplate();
					if (layout.isSocialBook())
					{
						// The alignment must fit the page's side. Alignment 1 on an even page
						// number, or 2 on an odd one, swaps in the template named by labelText if
						// it exists, or else re-applies the current one. For example, page number
						// 4 with alignment 1 is swapped.
						if ((layout.textAlignment == 1 && getPageNumber(page) % 2 == 0) 
								|| (layout.textAlignment == 2 && getPageNumber(page) % 2 == 1))
						{
							if (!TextUtils.isEmpty(layout.labelText))
							{
								TemplateLayout newLayout = LayoutTemplateManager.getInstance().getTemplate(layout.labelText);
								if (newLayout != null)
								{
										layout = newLayout;
								}
							}
							page.setTemplateAndReset(layout);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void saveCartItems()
	{
		// Every item is marked not uploaded before it is written. The database row is saved only
		// when the file save succeeds.
		for (CartPhotoItem item : this.cartItems)
		{
			item.uploadCompleted = false;
			if (item.saveToStorage())
			{
				IxriTraDatabaseManager.getInstance().savePhotoItem(this.bookUuid, item);
			}
			else
			{
				LogUtil.error("can't create cart item cache file with carititem:" + item.uri);
			}
		}
	}

	/**
	 * Gathers the distinct items placed on pages. cartItems is replaced by them only when pages
	 * hold at least one item and no cart item satisfies ValueSelector(0).
	 */
	public void syncCartItems()
	{
		// pages with photo slots
		Vector<CartPhotoItem> cartItemPages = new Vector<CartPhotoItem>(this.collectCartItems());

		// sync with cartItems
		if (!cartItemPages.isEmpty() && !kotlin.collections.CollectionsKt.any(this.cartItems, new ValueSelector(0)))
		{
			this.cartItems.clear();
			this.cartItems.addAll(cartItemPages);
		}
	}

	public void removeExtraBlankPages()
	{
		if (this.pages == null)
		{
			Logger.e("WDIxriTra", "removeAdditionalPaidBlankPage: pages == null");
			return;
		}

		ArrayList<CALPage> blankPages = new ArrayList<CALPage>();
		// Only books with 20 or more content pages are trimmed. The scan runs from index size-4
		// down to 2, so the last two content pages are never candidates.
		if (this.getContentPageCount() >= 20)
		{
			for (int i = this.pages.size() - 4; i > 1; i--)
			{
				if (this.pages.get(i) != null)
				{
					if (this.pages.get(i).pageType == CALPage.PageType.Page)
					{
						if (this.pages.get(i).photos != null && this.pages.get(i).photos.size() <= 0)
						{
							if (!this.pages.get(i).isExtendedTemplate())
							{
								blankPages.add(this.pages.get(i));
							}
						}
					}
				}
			}
		}

		if (blankPages.size() > 0)
		{
			// Blank pages are removed from the highest index down, stopping once 20 content pages
			// remain. For example, 22 content pages with 3 blanks lose 2. Each removal also
			// recolors and saves.
			for (int i = 0; i < blankPages.size() && this.getContentPageCount() > 20; i++)
			{
				removePage(blankPages.get(i));
			}
		}
	}

	public void removePage(CALPage page)
	{
		// Only pages of type Page are removed; any other type is ignored. The page number is taken
		// before removal so the follow-up refresh starts where the page was.
		if (page.pageType == CALPage.PageType.Page)
		{
			int pageIndex = getPageNumber(page);
			this.pages.remove(page);
			updatePageLayouts(pageIndex, this.pages.size() - 1);
			cleanupPages(pageIndex, this.pages.size() - 1);
			this.toJson();
		}
	}

	public int removePhotoFromPages(CartPhotoItem item)
	{
		int pageIndex = -1;

		// Removes every placed photo whose photoId equals the item's itemId, on every page. A
		// cover left without photos also has its layout slots cleared. Returns the first page
		// index touched, or -1 if none, after dropping the item and saving.
		for (int i = 0; i < this.pages.size(); ++i)
		{
			CALPage page = this.pages.get(i);
			ArrayList<CALPhoto> photos = page.photos;

			for (int photo_index = 0; photo_index < photos.size(); ++photo_index)
			{
				if (photos.get(photo_index).photoId != null && photos.get(photo_index).photoId.equals(item.itemId))
				{
					page.removePhotoAndReport(photos.get(photo_index));

					if (page.pageType == CALPage.PageType.CoverFront || 
							page.pageType == CALPage.PageType.CoverRear)
					{
						if (!page.hasPhotos())
						{
							page.clearLayoutSlots();
						}
					}

					if (pageIndex == -1)
					{
						pageIndex = i;
					}
				}
			}
		}

		this.cartItems.remove(item);
		this.toJson();

		return pageIndex;
	}

	public void replacePage(CALPage newPage, int pageNum)
	{
		try
		{
			if (this.pages != null)
			{
				// When the list has an odd size, a new rear cover's target index is moved up by
				// one. For example, with 15 pages, 13 becomes 14, the last index.
				if (newPage.pageType == CALPage.PageType.CoverRear && this.pages.size() % 2 == 1)
				{
					pageNum += 1;
				}

				// A type mismatch is reported to analytics and nothing is replaced or saved. A bad
				// index throws, and the catch below only prints it.
				if (this.pages.get(pageNum).pageType != newPage.pageType)
				{
					String logInfo = "book=" + this.bookUuid + ", " + ServerUrls.getInstallID();
					AnalyticsTracker.sendEvent(AppState.getApplication(), "Cover_Page mess", "WDIxriTra-replaceWithNewPage", logInfo, Long.valueOf(1));
					return;
				}

				TemplateLayout oldTemplate = this.pages.remove(pageNum).getTemplate();
				// When the old template held a single photo, its identifier is carried to the new
				// page as lastTemplate.
				if (oldTemplate != null && oldTemplate.photoCount == 1)
				{
					newPage.lastTemplate = oldTemplate.getIdentifier();
				}

				this.pages.add(pageNum, newPage);
			}
			this.toJson();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public CartPhotoItem addJallaTorPhoto(CALPhoto calPhoto, Photo photo)
	{
		// Looks up by itemId using photo.id. An existing item is reused as it is, but face
		// detection is still requested on every call.
		CartPhotoItem item = findItemById(photo.id);
		if (item == null)
		{
			item = new CartPhotoItem(this.bookVersion, this.bookUuid);

			item.itemId = photo.id;
			// An empty id is replaced with a hash of the photo path and reported to analytics, so
			// the item still has a stable key.
			if (photo.id == null || TextUtils.isEmpty(photo.id))
			{
				item.itemId = HashUtils.getStringHash(photo.path);

				try
				{
					if (TextUtils.isEmpty(photo.id))
					{
						String log = "account=" + ServerUrls.getInstallID() + ", cartID=" + CALPBCart.getInstance().cartId + photo.path;
						AnalyticsTracker.sendEvent(AppState.getApplication(), "Empty photo id", "WDIxriTra - addJallaTorPhoto", log, Long.valueOf(1));
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

			item.uri = photo.path;
			item.source = Source.JallaTor;
			item.preview = photo.lowResPath;
			item.thumbnail = photo.thumbPath;
			item.imageWidth = photo.width;
			item.imageHeight = photo.height;
			item.timestampCreated = photo.timestamp;
			item.fileSize = photo.size;
			item.md5 = photo.checkSum;
			// The check and the add run under the instance lock, so two threads adding the same id
			// cannot both insert it. Saving happens inside the lock too.
			synchronized (this)
			{
				if (!hasItemWithId(item.itemId, this.cartItems))
				{
					this.cartItems.add(item);

					if (item.saveToStorage())
					{
						IxriTraDatabaseManager.getInstance().savePhotoItem(this.bookUuid, item);
					}
					else
					{
						LogUtil.error("can't create cart item cache file with carititem:" + item.uri);
					}
				}
			}
		}

		if (calPhoto != null)
			calPhoto.setPhotoId(item.itemId);
		FaceDataSaver.getInstance().requestDetection(photo);
		return item;
	}

	/**
	 * Builds the full stored form and writes it to the file named by getIxriTraFileName. The JSON
	 * is returned even when the write fails. A JSONException skips the write entirely and returns
	 * the partial object.
	 */
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put(this.idKey, this.bookUuid);
			json.put(this.clientVersionKey, this.bookVersion);
			json.put("dimensionVersion", this.dimensionVersion);
			json.put("client_log_app_version_ixritra_created", this.appVersion);
			json.put("revision", this.revision);
			json.put(this.createdTimeKey, this.createdTimeSeconds);
			json.put("locale", this.locale);
			json.put(this.nameKey, this.title);
			json.put("isManualRenamed", this.manuallyRenamed);
			json.put(this.idKey, this.bookUuid);

			// Size, start date, SKU, holidays, backup options, spi data and holiday slot are
			// written only for RectangleCalendar and SquareCalendar. ValreBex files therefore
			// load pageCount as 0.
			if (this.type == IxriTraType.RectangleCalendar || this.type == IxriTraType.SquareCalendar)
			{
				json.put(this.sizeKey, this.pageCount);
				// Only year and month are stored, matching what loadFromJson passes to
				// CALStartDate.fromJSON.
				JSONObject startDateJson = new JSONObject();
				try
				{
					// startDate must be non-null for a calendar. This catch only handles
					// JSONException, so a NullPointerException escapes toJson.
					startDateJson.put("year", this.startDate.year);
					startDateJson.put("month", this.startDate.month);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				json.put(this.startDateKey, startDateJson);
				json.put(this.skuKey, CalendarSku.CalendarSkuJson.toJson(this.productOption));
				if (this.holidays != null)
				{
					json.put("enabled_holidays", this.holidays.toJsonWithDates());
				}

				if (this.backupProductOption != null || this.backupHolidays != null || this.backupStartDate != null)
				{
					JSONObject backup = new JSONObject();
					if (this.backupProductOption != null)
					{
						backup.put(this.skuKey, CalendarSku.CalendarSkuJson.toJson(this.backupProductOption));
					}
					if (this.backupStartDate != null)
					{
						JSONObject backupStartDateJson = new JSONObject();
						try
						{
							backupStartDateJson.put("year", this.backupStartDate.year);
							backupStartDateJson.put("month", this.backupStartDate.month);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						backup.put(this.startDateKey, backupStartDateJson);
					}
					if (this.backupHolidays != null)
					{
						backup.put("enabled_holidays", this.backupHolidays.toJsonWithDates());
					}

					json.put("backup_calendar_options", backup);
				}

				if (this.spiData != null)
				{
					json.put(this.spiDataKey, this.spiData);
				}
				if (this.holidaySlot != null)
				{
					json.put("holiday_slot", this.holidaySlot);
				}
			}

			if (this.themeId != null)
			{
				json.put(this.templateIdKey, this.themeId);
			}
			if (this.backgroundColor != null)
			{
				// The style ordinal picks the cast: 0 is HexColor, 1 is PatternBackground and 2 is
				// PatternColor. Any other ordinal writes no "bkgnd_color", and loadFromJson then
				// falls back to the default.
				switch (EnumOrdinalCodec.ordinal(this.backgroundColor.styleType))
				{
				case 0:
					json.put("bkgnd_color", ((HexColor) this.backgroundColor).name);
					break;

				case 1:
					json.put("bkgnd_color", ((PatternBackground) this.backgroundColor).name);
					break;

				case 2:
					json.put("bkgnd_color", ((PatternColor) this.backgroundColor).name);
					break;

				default:
					break;
				}
			}

			if (this.coverBackground != null)
			{
				switch (EnumOrdinalCodec.ordinal(this.coverBackground.styleType))
				{
				case 0:
					json.put("png_color", ((HexColor) this.coverBackground).name);
					break;

				case 1:
					json.put("png_color", ((PatternBackground) this.coverBackground).name);
					break;

				case 2:
					json.put("png_color", ((PatternColor) this.coverBackground).name);
					break;
				}
			}
			// Both flags are always written, so loadFromJson can tell a separately chosen cover
			// color from one that only follows the background.
			json.put("png_color_set", this.pngColorSet);
			json.put("cover_color_manually_set", this.coverColorManual);
			json.put("PAID", this.paid);
			json.put("is_foilcover", this.foilCover);
			json.put("is_reorder", this.isReorder);
			json.put("send_to_friend", this.sendToFriend);
			if (this.reorderFrom != 0 && this.reorderId != null)
			{
				json.put("reorder_id", this.reorderId);
				json.put("reorder_from", CALPBCart.BookItem.codeName(this.reorderFrom));
			}
			json.put(this.socialKey, this.social);
			json.put("is_temp_cover_uploaded", this.tempCoverUploaded);
			json.put("book_preview_url", this.previewUrl);
			json.put("is_copyorder", this.isCopyOrder);
			json.put("has_add_to_cart", this.addedToCart);
			json.put("is_selfservice", this.selfService);
			json.put("currentPageIndex", this.currentPageIndex);

			if (this.socialSource != null && this.socialSource.length() > 0)
			{
				json.put("social_book_source", this.socialSource);
			}
			json.put(this.sortModeKey, this.sortMode);
			// Social options are written only for social books. A non-social book reloads with the
			// field defaults of true.
			if (this.social)
			{
				JSONObject socialOptions = new JSONObject();
				socialOptions.put("like", this.likeEnabled);
				socialOptions.put("comments", this.commentsEnabled);
				socialOptions.put("location", this.locationEnabled);
				socialOptions.put("date", this.dateEnabled);
				json.put("social_book_detail_options", socialOptions);
			}

			// Empty ids are left out, and loadFromJson's optString then yields an empty string for
			// them.
			if (!TextUtils.isEmpty(this.oldBookId))
			{
				json.put("ixritraIDOld", this.oldBookId);
			}
			if (!TextUtils.isEmpty(this.premadeBookId))
			{
				json.put("premade_book_id", this.premadeBookId);
			}
			if (!TextUtils.isEmpty(this.reorderBookId))
			{
				json.put("reorder_book_id", this.reorderBookId);
			}

			JSONArray pagesArray = new JSONArray();
			for (CALPage page : this.pages)
			{
				// Pages are written with toJsonObject(true), while toCustomizeJson uses false.
				JSONObject page_json = page.toJsonObject(true);
				pagesArray.put(page_json);
			}
			json.put("PAGES", pagesArray);

			json.put("is_coverspine_set", this.coverSpineSet);
			JSONObject coverSpine = new JSONObject();
			// coverSpine and its font must be non-null here. face holds the font's fontCategory,
			// which loadFromJson hands to findFontByName.
			coverSpine.put("face", this.coverSpine.font.fontCategory);
			coverSpine.put("str", this.coverSpine.title);
			coverSpine.put("refer_str", this.coverSpine.subtitle);
			coverSpine.put("color", this.coverSpine.color);
			json.put("coverSpine", coverSpine);

			// printType 0 is left out, and loadFromJson then keeps the field default of 0.
			if (this.printType != 0)
			{
				json.put("print", CALPBCart.BookItem.codeName(this.printType));
			}
			if (this.printQuantity >= 0)
			{
				json.put("printQuantity", this.printQuantity);
			}
			if (!TextUtils.isEmpty(this.thumbnailUrl))
			{
				json.put("thumbnail_url", this.thumbnailUrl);
			}
			if (!TextUtils.isEmpty(this.previewGuid))
			{
				json.put("preview_guid", this.previewGuid);
			}
			// typeName equals the constant's name, so loadFromJson's valueOf can read it back.
			json.put("book_type", this.type.typeName);
			if (this.upsellings != null && this.upsellings.size() > 0)
			{
				JSONArray upsellArray = new JSONArray();
				for (String item : this.upsellings)
				{
					upsellArray.put(item);
				}
				json.put("upsellings", upsellArray);
			}
			
			if (this.pageIndex != -1)
			{
				json.put("index", this.pageIndex);
			}
			if (this.postUpsell)
			{
				json.put("is_post_upsell", this.postUpsell);
			}
			if (this.postUpsellUpgrade)
			{
				json.put("is_post_upsell_upgrade", this.postUpsellUpgrade);
			}
			if (this.upgrade != null)
			{
				json.put("upgrade", this.upgrade);
			}
			if (!TextUtils.isEmpty(this.saCartItemId))
			{
				json.put("sa_calendar_cart_item_id", this.saCartItemId);
			}

			json.put(this.generatedKey, this.generated);

			// A failed write is only reported to analytics; the method still returns the JSON.
			if (!JsonFileReader.saveJSONToInternalStorage(AppState.getApplication(), getIxriTraFileName(this.bookUuid, this.type), json))
			{
				AnalyticsTracker.sendEvent(AppState.getApplication(), "Exception", "IxriTra", "Save failed", Long.valueOf(1));
			}
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
			AnalyticsTracker.sendEvent(AppState.getApplication(), "Book Save Error", "save", 
					"book = " + this.bookUuid + ", account = " + ServerUrls.getInstallID() + ", " + ViewUtils.getExceptionLocationInfo(ex), Long.valueOf(1));
		}

		return json;
	}

	public CartPhotoItem addPhotoAndUpload(Photo photo, String albumName)
	{
		// The item is added unselected, then queued for upload as a calendar item.
		CartPhotoItem item = addPhotoItem(albumName, photo, false);
		ImageUploadManager.addTask(AppState.getApplication(), item.toCalendarItem());
		return item;
	}

	public void setBackgroundColor(@NonNull BackgroundStyle newBackgroundStyle)
	{
		// The cover follows the new background unless its color was set on its own. Then the pages
		// are recolored and the book is saved.
		this.backgroundColor = newBackgroundStyle;
		if (!this.pngColorSet)
		{
			this.setCoverColor(newBackgroundStyle);
		}

		this.updateCaptionColors(false);
		this.toJson();
	}

	public void insertPage(int index, CALPage.PageType pageType)
	{
		CALPageNavigator dataNode = this.navigator;
		IxriTraType bookType = this.type;
		// Works on the navigator's pageAt book. The new page goes in after index, so index must be
		// between 0 and size-2. For example, with 14 pages, index 12 puts it at 13 and pushes the
		// rear cover to 14.
		ArrayList<CALPage> navigatorPages = dataNode.pageAt.pages;
		if (navigatorPages.isEmpty())
		{
			Logger.e("a", "addPages--->pages.isEmpty");
		}
		else if (index >= 0 && index <= navigatorPages.size() - 2)
		{
			CALPage newWDPage = CALPageAllocator.allocWDPage(pageType, bookType);
			navigatorPages.add(index + 1, newWDPage);
			newWDPage.setIxriTra(dataNode.pageAt);

			newWDPage.setBackgroundColor(dataNode.pageAt.backgroundColor);
			dataNode.pageAt.toJson();
		}
		else
		{
			Logger.e("a", "addPageWithType--->index is out of bounds! index = " + index);
		}
	}

	public void setCoverColor(@NonNull BackgroundStyle backgroundFirst)
	{
		// Stores the style without saving. getName() makes a null style throw. Caption colors are
		// refreshed only when pages exist, so calling this on an empty book only stores it.
		this.coverBackground = backgroundFirst;
		Logger.i("ThemePatternColor", "WDIxriTra setBookCoverBg " + backgroundFirst.getName());
		if (this.pages.size() > 0)
		{
			updateCaptionColors(true);
		}
	}
	
	public void resetNavigatorPages()
	{
		this.navigator.addPages(this.type);
	}

	public void changeProductOption(CalendarSku productOption)
	{
		this.productOption = productOption;

		// Only RectangleCalendar books with a changed month count have pages added or removed.
		// Other types just store the SKU.
		if (this.type == IxriTraType.RectangleCalendar && productOption != null && productOption.monthCount != this.pageCount)
		{
			int pageDiff = this.pageCount - productOption.monthCount;
			if (pageDiff > 0)
			{
				// remove pages
				int startRemoveIndex = this.pages.size() - pageDiff - 2;
				// Removes Page-type entries from size-2 down to just above startRemoveIndex. For
				// example, 14 pages going from 12 to 6 months give startRemoveIndex 6, remove
				// indices 12 through 7, and leave 8 pages. Walking downward keeps the lower
				// indices valid.
				for (int pageIndex = this.pages.size() - 2; pageIndex > startRemoveIndex; pageIndex--)
				{
					CALPage page = this.pages.get(pageIndex);
					if (page.pageType == CALPage.PageType.Page)
					{
						this.pages.remove(page);
					}
				}
				updatePageLayouts(startRemoveIndex, this.pages.size() - 1);
				cleanupPages(startRemoveIndex, this.pages.size() - 1);
				this.toJson();
			}
			else if (pageDiff < 0)
			{
				// add pages
				pageDiff = Math.abs(pageDiff);
				// Each added page goes right before the rear cover; for example, 12 to 18 months
				// adds six, and each insertPage call saves.
				for (int i = 0; i < pageDiff; ++i)
				{
					this.insertPage(this.pages.size() - 2, CALPage.PageType.Page);
				}
			}

			// update this.pageCount
			this.pageCount = productOption.monthCount;
			// pageCount is updated before the photo trim, so the trim compares usable items
			// against the new month count.
			this.syncCartItems();

			// Drops one cart item per extra usable item. The last selected item goes first; when
			// none is selected, the last item goes. For example, 8 usable items and 6 months drop
			// 2. This step does not save.
			int photoDiff = this.getUsableCartItems().size() - this.pageCount;
			if (photoDiff > 0 && !this.cartItems.isEmpty())
			{
				// remove photos
				for (int i = 0; i < photoDiff; ++i)
				{
					if (this.cartItems.isEmpty())
					{
						break;
					}

					// first remove the last selected photo
					boolean hasRemoved = false;
					for (int index = this.cartItems.size() - 1; index >= 0; --index)
					{
						if (this.cartItems.get(index).selected)
						{
							this.cartItems.remove(index);
							hasRemoved = true;
							break;
						}
					}

					// remove the last one
					if (!hasRemoved)
					{
						this.cartItems.remove(this.cartItems.size() - 1);
					}
				}
			}
		}
	}

	public CartPhotoItem addPhoto(boolean needUpdateVolatileData, CALPhoto calPhoto, 
			Photo photo, JSONObject cacheMetaInfo)
	{
		String preview;
		String filePath = photo.from != Source.Dropbox ? photo.path : photo.path;
		String fallBackFile = null;
		// Only sources other than Source.Local, Source.Dropbox and Source.DropboxListAll keep a
		// fallback path.
		if (photo.from != Source.Local && photo.from != Source.Dropbox && photo.from != Source.DropboxListAll)
			fallBackFile = photo.pathFallBack;
		// Local photos use the file path itself as both preview and thumbnail.
		preview = photo.from == Source.Local ? photo.path : photo.lowResPath;
		String thumbnail = photo.from == Source.Local ? photo.path : photo.thumbPath;
		// Looks up by photoId, not by itemId. An existing item skips creation but still gets its
		// comment, likes and location updated below.
		CartPhotoItem item = findItemByPhotoId(photo.id);

		if (item == null)
		{
			item = new CartPhotoItem(bookVersion, bookUuid);

			// When restoring, photo.id is the item id directly; otherwise
			// CartPhotoItem.getItemIDByPhoto derives it. An empty result falls back to a hash of
			// the file path, which is also reported.
			String itemId = needUpdateVolatileData ? photo.id : CartPhotoItem.getItemIDByPhoto(photo);
			item.itemId = itemId;
			if (itemId == null || TextUtils.isEmpty(itemId))
			{
				item.itemId = HashUtils.getStringHash(filePath);
				try
				{
					if (TextUtils.isEmpty(itemId))
					{
						String log = "account=" + ServerUrls.getInstallID() + ", cartID=" + CALPBCart.getInstance().cartId + filePath;
						AnalyticsTracker.sendEvent(AppState.getApplication(), "Empty photo id", "WDIxriTra - addPhoto", log, Long.valueOf(1));
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

			item.uri = filePath;
			item.fallbackUri = fallBackFile;
			item.photoId = photo.id;
			item.photoName = photo.name;
			item.source = photo.from;
			item.preview = preview;
			item.thumbnail = thumbnail;
			item.imageWidth = photo.width;
			item.imageHeight = photo.height;
			item.timestampCreated = photo.timestamp;
			item.fileSize = photo.size;
			item.md5 = photo.checkSum;
			item.latestModified = photo.latestmodifieditemstamp;
			item.orientation = photo.orientation;
			item.clientOrientation = photo.tag_orientation;
			item.cloudId = photo.mimeType;

			// Restoring from cache metadata marks the item as already uploaded and copies its
			// upload time and guid.
			if (needUpdateVolatileData && cacheMetaInfo != null)
			{
				item.uploadCompleted = true;
				item.uploadTime = cacheMetaInfo.optString("itemUploadTime");
				item.guid = cacheMetaInfo.optString("guid");
			}

			synchronized (this)
			{
				if (!hasItemWithId(item.itemId, this.cartItems))
				{
					this.cartItems.add(item);

					if (item.saveToStorage())
					{
						IxriTraDatabaseManager.getInstance().savePhotoItem(this.bookUuid, item);
					}
					else
					{
						LogUtil.error("can't create cart item cache file with carititem:" + item.uri);
					}
				}
			}
		}

		String comment = photo.comment;
		// Strips leading newlines one at a time; for example, "\n\nHi" becomes "Hi". Newlines
		// later in the text are kept.
		while (!TextUtils.isEmpty(comment) && comment.startsWith("\n"))
		{
			comment = comment.replaceFirst("\n", "");
		}

		item.comment = comment;
		item.likesCount = photo.likesCount;
		item.location = photo.location;

		if (calPhoto != null)
		{
			calPhoto.setPhotoId(item.itemId);
		}

		// Face detection is requested only for new selections, not when restoring cached items.
		if (!needUpdateVolatileData)
		{
			FaceDataSaver.getInstance().requestDetection(photo);
		}
		return item;
	}

	public void setStartDate(CALStartDate newStartDate)
	{
		CALPage coverPage = this.getFrontCover();
		if (coverPage != null)
		{
			TemplateLayout template = coverPage.getTemplate();
			if (template != null)
			{
				ArrayList years = template.years;
				// Acts only when the front cover template lists years and the start year actually
				// changes. A layout whose sentiment year matches the new year is chosen by name.
				// If none matches and the template's years also lack the new year, the layout is
				// refreshed.
				if (!ArrayUtils.isEmpty(years) && this.startDate != null && newStartDate != null && this.startDate.year != newStartDate.year)
				{
					List sentiments = LayoutTemplateManager.getInstance().getSentiments(template.getIdentifier());
					boolean foundLayout = false;
					if (!ArrayUtils.isEmpty(sentiments))
					{
						for (int i = 0; i < sentiments.size(); i++)
						{
							LayoutTemplateManager.Sentiment sentiment = (LayoutTemplateManager.Sentiment) sentiments.get(i);
							if (sentiment.year == newStartDate.year)
							{
								foundLayout = true;
								coverPage.setCandidateSelection(sentiment.name);
								break;
							}
						}
					}
					if (!foundLayout && !years.contains(newStartDate.year))
					{						
						coverPage.refreshLayout();
					}
				}
			}
		}
		// The new date is stored in every case, but the book is not saved here.
		this.startDate = newStartDate;
	}

	public CartPhotoItem addPhotoWithSource(CALPhoto calPhoto, String albumName, Photo photo)
	{
		CartPhotoItem item;
		// Local photos get no album name. Every other source gets albumName and then
		// setPhotoIdAndSave.
		if (photo.from == Source.Local)
		{
			item = this.addPhoto(false, calPhoto, photo, null);
			item.setPhotoIdAndSave(photo.id);
		}
		else
		{
			if (photo.from == Source.JallaTor)
			{
				item = addJallaTorPhoto(calPhoto, photo);
			}
			else if (photo.from == Source.Dropbox || photo.from == Source.DropboxListAll)
			{
				if (photo.from == Source.DropboxListAll)
				{
					// The caller's Photo is changed in place: Source.DropboxListAll becomes
					// Source.Dropbox before it is added.
					photo.from = Source.Dropbox;
				}
				item = this.addPhoto(false, calPhoto, photo, null);
			}
			else
			{
				item = this.addPhoto(false, calPhoto, photo, null);
			}

			item.albumName = albumName;
			item.setPhotoIdAndSave(photo.id);
		}
		return item;
	}

	public void setCoverBackground(@NonNull BackgroundStyle backgroundFirst)
	{
		this.pngColorSet = true;
		
		BackgroundStyle newBg = backgroundFirst;
		CALPage coverPage = this.getFrontCover();
		
		// A cover template with a fixed background color overrides the chosen style. If building
		// that HexColor throws, the chosen style is kept.
		if (coverPage != null && coverPage.getTemplate() != null && coverPage.getTemplate().hasFixedBgColor())
		{
			try
			{
				newBg = new HexColor(coverPage.getTemplate().fixedBgColor);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		setCoverColor(newBg);
		toJson();
	}

	public CartPhotoItem addPhotoItem(String albumName, Photo photo, boolean selected)
	{
		CartPhotoItem item;
		// Same routing as addPhotoWithSource with no CALPhoto to link. The selected flag is set
		// after the item is saved.
		if (photo.from == Source.Local)
		{
			item = this.addPhoto(false, null, photo, null);
			item.setPhotoIdAndSave(photo.id);
			item.selected = selected;
		}
		else
		{
			if (photo.from == Source.JallaTor)
			{
				item = addJallaTorPhoto(null, photo);
			}
			else if (photo.from == Source.Dropbox || photo.from == Source.DropboxListAll)
			{
				if (photo.from == Source.DropboxListAll)
				{
					photo.from = Source.Dropbox;
				}
				item = this.addPhoto(false, null, photo, null);
			}
			else
			{
				item = this.addPhoto(false, null, photo, null);
			}

			item.albumName = albumName;
			item.setPhotoIdAndSave(photo.id);
			item.selected = selected;
		}
		return item;
	}

	public void setTitle(String title)
	{
		// The spine copies the full title before truncation, and only while coverSpineSet is
		// false. title must be non-null.
		if (!this.coverSpineSet)
		{
			this.coverSpine.setTitle(title);
			this.coverSpine.setSubtitle(title);
		}
		// The limit is 25 characters, or 24 when EmojiUtils treats the title as emoji. A longer
		// title is cut to limit-3 and "..." is added; for example, a 30-character plain title
		// becomes 22 characters plus "...". When the two characters just before the limit form an
		// emoji, the cut is at limit-2 instead, so that pair is never split.
		int counter = 25; 
		if (EmojiUtils.isEmojiString(title))
		{
			counter = 24;
		}
				
		if (title.length() > counter)
		{
			String truncTitle = "";
			if (!TextUtils.isEmpty(title))
			{
				String emoji = null;
				try
				{
					emoji = String.valueOf(new char[] {title.charAt(counter - 2), title.charAt(counter - 1)});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				truncTitle = title;
				if (!TextUtils.isEmpty(emoji) && EmojiUtils.isEmojiString(emoji))
				{
					truncTitle = truncTitle.substring(0, counter - 2);
				}
				else
				{
					truncTitle = truncTitle.substring(0, counter - 3);
				}
				truncTitle = truncTitle + "...";
			}
			this.title = truncTitle;
		}
		else
		{
			this.title = title;
		}
	}

	public void saveInBackground()
	{
		// Saves the cart item files and then the book JSON on an IO thread. The result is observed
		// on the main thread and ignored, and errors are only printed.
		io.reactivex.rxjava3.core.Observable.fromRunnable(() -> {
			IxriTra book = IxriTra.this;
			book.saveCartItems();
			book.toJson();
		}).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(ignored -> {}, Throwable::printStackTrace);
	}
	
	// recolor all captions
	public void refreshPageColors()
	{
		// Covers and pages whose background was set by hand keep their colors. Every other page
		// takes backgroundColor and refreshes its captions.
		for (CALPage page : pages)
		{
			if (page.isCoverPage() || page.bgManuallySet) continue;
			
			page.setBackgroundColor(backgroundColor);
			page.refreshCaptionColors();			
		}
	}
	
	public void updateViews()
	{
		for (CALPage page : pages)
		{
			// Only pages with a live view are refreshed, and the inner cover types are skipped.
			// The rear cover also refreshes the captions of its photo slots.
			CALPageView view = page.pageViewRef == null ? null : page.pageViewRef.get();
			if (view != null && view.getPageType() != CALPage.PageType.CoverFrontBack && view.getPageType() != CALPage.PageType.CoverRearBack)
			{
				view.refreshPage(view.page, false);
				for (CALCaption caption : page.getSortedCaptions())
				{
					view.refreshSlotPartially(caption.getSlot());
				}
				
				if (page.pageType == CALPage.PageType.CoverRear && page.getPhotoSlots() != null && !page.getPhotoSlots().isEmpty())
				{
					for (PhotoSlot slot : page.getPhotoSlots())
					{
						view.refreshSlotPartially(slot.caption);
					}
				}
			}
		}
	}

	// recolor some caption
	public void updateCaptionColors(boolean isChangeCoverBgColor)
	{
		// true means the two outer covers only. Otherwise, when the cover color was chosen on its
		// own, every non-cover page is affected; if not, the pages list itself is used. Covers
		// take coverBackground. Other pages lose bgManuallySet and take backgroundColor.
		ArrayList<CALPage> affectedPages = new ArrayList<CALPage>();

		if (isChangeCoverBgColor)
		{
			affectedPages.add(getFrontCover());
			affectedPages.add(getBackCover());
		}
		else if (this.pngColorSet)
		{
			for (int i = 0; i < this.pages.size(); ++i)
			{
				CALPage page = this.pages.get(i);
				if (page.isCoverPage()) continue;

				affectedPages.add(page);
			}
		}
		else
		{
			affectedPages = this.pages;
		}

		if (affectedPages == null || affectedPages.isEmpty())
		{
			Logger.e("WDIxriTra", "updateCaptionColorByBackgroundColorAndPattern--->ary_pages==null!");
			return;
		}

		for (int pageIdx = 0; pageIdx < affectedPages.size(); ++pageIdx)
		{
			CALPage currentPage = affectedPages.get(pageIdx);

			if (currentPage.isCoverPage())
			{
				currentPage.setBackgroundColor(coverBackground);
			}
			else
			{
				currentPage.bgManuallySet = false;
				currentPage.setBackgroundColor(backgroundColor);
			}

			// Captions are recolored when there is no template, or when the template is not a
			// social one and the page is either not a cover or a cover whose template neither
			// overlaps nor disables the background menu.
			if (currentPage.getTemplate() == null || (!currentPage.getTemplate().isSocialBook() && 
					((!currentPage.isCoverPage() || (!currentPage.getTemplate().isOverlap && !currentPage.getTemplate().bgMenuDisabled)))))
			{
				currentPage.refreshCaptionColors();
			}		
		}
	}
	
	public void clearEditFlags()
	{
		// Clears fitInit on photos of the two outer covers only, then saves.
		for (int i = 0; i < this.pages.size(); ++i)
		{
			CALPage page = this.pages.get(i);
			if (page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear)
			{
				for (CALPhoto photo : page.photos)
				{
					if (photo != null)
					{
						CALPhotoEditHelperBase.ImageMeta imageMeta = photo.imageMeta;
						if (imageMeta != null && imageMeta.fitInit)
						{
							imageMeta.fitInit = false;
						}
					}
				}
			}
		}
		this.toJson();
	}

	public boolean hasMultiPhotoPage()
	{		
		for (CALPage page : this.pages)
		{
			// True as soon as any page holds more than one photo; each page's photos list must be
			// non-null.
			if (page.photos.size() > 1)
			{
				return true;
			}
		}
		
		return false;
	}

	public ArrayList<CALPage> getOutdatedPages(boolean checkAllTemplate)
	{
		ArrayList<CALPage> outofDate = new ArrayList<CALPage>();
		for (int i = 0; i < this.pages.size(); i++)
		{
			CALPage page = this.pages.get(i);
			TemplateLayout layout = page.getTemplate();
			// An enabled template counts as outdated when checkAllTemplate is true or when it has
			// foil. A missing template, or a disabled one named in outdatedTemplates, always
			// counts and is reported to analytics.
			if (layout != null && layout.enabled)
			{
				if (checkAllTemplate)
				{
					outofDate.add(page);
				}
				else if (layout.hasFoil())
				{
					outofDate.add(page);
				}
			}
			else if (layout == null || this.outdatedTemplates.contains(page.templateName))
			{
				try
				{
					String log = "template=" + page.templateName + ", book=" + this.bookUuid + ", " + ServerUrls.getInstallID();
					AnalyticsTracker.sendEvent(AppState.getApplication(), "Template outOfDate", "WDPage-template error!", log, Long.valueOf(1));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				outofDate.add(page);
			}
		}
		return outofDate;
	}
	
	public void resetCoverColor()
	{
		// Clears both cover-color flags so later background changes flow to the cover again. Then
		// both covers are repainted from the current coverBackground and the book is saved.
		this.pngColorSet = false;
		this.coverColorManual = false;
		this.updateCaptionColors(true);
		this.toJson();
	}

	public CALPage addPage(CALPage.PageType pageType, IxriTraType bookType)
	{
		CALPageNavigator dataNode = this.navigator;
		// Appends at the end of the navigator's page list, so the constructor's call order fixes
		// the cover positions. Returns null only when that list is null.
		ArrayList<CALPage> navigatorPages = dataNode.pageAt.pages;
		CALPage newWDPage;
		if (navigatorPages == null)
		{
			Logger.e("a", "addPages--->pages.isEmpty");
			newWDPage = null;
		}
		else
		{
			newWDPage = CALPageAllocator.allocWDPage(pageType, bookType);
			navigatorPages.add(newWDPage);
			newWDPage.setIxriTra(dataNode.pageAt);
			newWDPage.setBackgroundColor(dataNode.pageAt.backgroundColor);
		}
		return newWDPage;
	}

	public IxriTra copy()
	{
		// The copy keeps the same bookUuid and replaces this book under that key in the
		// BookManager cache. It is not saved to storage here.
		IxriTra book = new IxriTra();
		book.bookUuid = this.bookUuid;
		book.type = this.type;
		book.bookVersion = this.bookVersion;
		book.createdTimeSeconds = this.createdTimeSeconds;
		book.locale = this.locale;
		book.dimensionVersion = this.dimensionVersion;
		book.revision = this.revision;
		book.backgroundColor = this.backgroundColor;
		// Called before the copy has pages, so it only stores the cover style.
		book.setCoverColor(this.coverBackground);
		book.title = this.title;
		book.paid = this.paid;
		book.social = this.social;
		book.likeEnabled = this.likeEnabled;
		book.commentsEnabled = this.commentsEnabled;
		book.locationEnabled = this.locationEnabled;
		book.dateEnabled = this.dateEnabled;
		book.foilCover = this.foilCover;
		book.isReorder = this.isReorder;
		book.sendToFriend = this.sendToFriend;
		book.reorderId = this.reorderId;
		book.reorderFrom = this.reorderFrom;
		book.oldBookId = this.oldBookId;
		book.tempCoverUploaded = false;
		book.previewUrl = this.previewUrl;

		int copyPrintType;
		// A cart entry for this UUID supplies the print type. Without one, the source book's value
		// is used.
		if (CALPBCart.getInstance().bookItems.containsKey(this.bookUuid))
		{
			CALPBCart.BookItem cartBookItem = CALPBCart.getInstance().bookItems.get(this.bookUuid);
			if (cartBookItem != null)
			{
				copyPrintType = cartBookItem.printType;
			}
			else
			{
				copyPrintType = this.printType;
			}
		}
		else
		{
			copyPrintType = this.printType;
		}
		book.printType = copyPrintType;
		// coverSpine, productOption, startDate, spiData, holidaySlot, holidays and backgroundColor
		// are shared by reference with the source book, not duplicated.
		book.coverSpine = this.coverSpine;
		book.pageCount = this.pageCount;
		book.productOption = this.productOption;
		book.startDate = this.startDate;
		book.spiData = this.spiData;
		book.holidaySlot = this.holidaySlot;
		book.themeId = this.themeId;
		book.holidays = this.holidays;
		book.pngColorSet = this.pngColorSet;
		book.coverColorManual = this.coverColorManual;
		book.printQuantity = this.printQuantity;

		ArrayList<String> copyUpsellings;
		if (CALPBCart.getInstance().bookItems.containsKey(this.bookUuid))
		{
			CALPBCart.BookItem cartBookItem = CALPBCart.getInstance().bookItems.get(this.bookUuid);
			if (cartBookItem != null && cartBookItem.upsellings.size() > 0)
			{
				copyUpsellings = cartBookItem.upsellings;
			}
			else
			{
				copyUpsellings = this.upsellings;
			}
		}
		else
		{
			copyUpsellings = this.upsellings;
		}
		// The copy holds the same list object as its source, either this book's list or the cart
		// entry's. The upgrade entries added below therefore show up there too.
		book.upsellings = copyUpsellings;
		book.pageIndex = this.pageIndex;
		book.postUpsell = this.postUpsell;
		book.postUpsellUpgrade = this.postUpsellUpgrade;

		// both upgrade variants are kept together
		if (copyUpsellings.contains("upgrade_sh2sf") || book.upsellings.contains("upgrade_lh2lf"))
		{
			if (!book.upsellings.contains("upgrade_sh2sf"))
			{
				book.upsellings.add("upgrade_sh2sf");
			}
			if (!book.upsellings.contains("upgrade_lh2lf"))
			{
				book.upsellings.add("upgrade_lh2lf");
			}
		}

		for (CartPhotoItem item : this.cartItems)
		{
			// Each cart item is serialized into a new object and re-pointed at the copy's id and
			// version. Items that fail to copy or repeat an id are skipped.
			CartPhotoItem itemCopy = FileUtils2.copySerializable(item);
			if (itemCopy != null && !hasItemWithId(itemCopy.itemId, book.cartItems))
			{
				itemCopy.ixritraId = book.bookUuid;
				itemCopy.ixritraVersion = book.bookVersion;
				book.cartItems.add(itemCopy);
			}
		}

		for (int i = 0; i < this.pages.size(); i++)
		{
			CALPage page = this.pages.get(i).copyPage();
			ArrayList<CALPhoto> photos = page.photos;
			if (photos != null && photos.size() > 0)
			{
				for (int j = 0; j < photos.size(); j++)
				{
					CALPhoto photo = photos.get(j);
					// Placed photos in the copied pages take the guid of the matching cart item,
					// looked up in this book's items.
					CartPhotoItem item = findItemById(photo.photoId);
					if (item != null && !TextUtils.isEmpty(item.guid))
					{
						photo.guid = item.guid;
					}
				}
			}
			page.setIxriTra(book);
			book.pages.add(page);
		}

		BookManager.getInstance().bookCache.put(book.bookUuid, book);
		return book;
	}

	public org.json.simple.JSONArray getCartItemsJson()
	{
		org.json.simple.JSONArray array = new org.json.simple.JSONArray();
		// Builds one map per distinct item placed on pages, not per cart item. Items that are in
		// the cart but on no page are left out.
		if (this.collectCartItems().size() > 0)
		{
			for (CartPhotoItem item : this.collectCartItems())
			{
				AbstractMap map = new org.json.simple.JSONObject();
				array.add(map);
				map.put(this.cartIdKey, this.bookUuid);
				map.put("itemID", item.itemId);
				map.put("itemUploadTime", item.uploadTime);
				if (!TextUtils.isEmpty(item.guid))
				{
					map.put("guid", item.guid);
				}

				try
				{
					// The creation time is sent in UTC as "yyyy-MM-dd HH:mm:ss". A failure in the
					// date or face fields is printed, and the entries already put stay in the map.
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
					map.put("kPhotoCreateDate", format.format(new Date(item.timestampCreated)));
					map.put("eyeCenterX", item.faceCenterX);
					map.put("eyeCenterY", item.faceCenterY);
					WDFace face = item.face;
					if (face != null)
					{
						map.put("totalFace", face.toString());
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				// convert rotation degrees to EXIF orientation values
				if (item.clientOrientation >= 0)
				{
					// Degrees are rewritten in place on the item: 0→1, 90→6, 180→3, 270→8. A later
					// call then sees the EXIF value, which is below 10 and sent unchanged. Other
					// values of 10 or more, such as 45, are not sent.
					if (item.clientOrientation == 0)
					{
						item.clientOrientation = 1;
					}
					else if (item.clientOrientation == 90)
					{
						item.clientOrientation = 6;
					}
					else if (item.clientOrientation == 180)
					{
						item.clientOrientation = 3;
					}
					else if (item.clientOrientation == 270)
					{
						item.clientOrientation = 8;
					}
					if (item.clientOrientation < 10)
					{
						map.put("client_ori", item.clientOrientation);
					}
				}

				if (item.fileSize != null)
				{
					map.put("file_size", item.fileSize);
				}
				if (item.md5 != null)
				{
					map.put("md5", item.md5);
				}
				if (item.likesCount >= 0)
				{
					map.put("kFBYPhotolikeCount", item.likesCount);
				}
				if (!TextUtils.isEmpty(item.comment))
				{
					map.put("kFBYPhotoCaption", item.comment);
				}
				if (!TextUtils.isEmpty(item.location))
				{
					map.put("kFBYPhotolocation", item.location);
				}
				// Width and height are sent only when the width is positive.
				if (item.imageWidth > 0)
				{
					map.put("w", item.imageWidth);
					map.put("h", item.imageHeight);
				}
				// The source enum name is sent in lower case, alongside the current upsell source
				// and workflow.
				map.put("itemSource", item.getSource().name().toLowerCase());
				map.put("upsell_source", CalendarConfig.getUpsellSource());
				map.put("upsell_workflow", CalendarConfig.getUpsellWorkflow());
			}
		}
		return array;
	}

	/**
	 * backgroundColor must be non-null; unlike toJson it is not checked. Middle pages are keyed by
	 * month string for calendars and by "p1", "p2"... for ValreBex.
	 */
	public JSONObject toCustomizeJson() throws JSONException
	{
		// Builds the customize payload without writing any file. Calendars get page entries keyed
		// by month plus a customize block; ValreBex gets "p"-numbered pages plus a print block.
		JSONObject json = new JSONObject();
		json.put(this.idKey, this.bookUuid);

		switch (EnumOrdinalCodec.ordinal(this.backgroundColor.styleType))
		{
		case 0:
			json.put("bkgnd_color", ((HexColor) this.backgroundColor).name);
			break;
		case 1:
			json.put("bkgnd_color", ((PatternBackground) this.backgroundColor).name);
			break;
		case 2:
			json.put("bkgnd_color", ((PatternColor) this.backgroundColor).name);
			break;
		}

		if (this.coverBackground != null)
		{
			switch (EnumOrdinalCodec.ordinal(this.coverBackground.styleType))
			{
			case 0:
				json.put("png_color", ((HexColor) this.coverBackground).name);
				break;
			case 1:
				json.put("png_color", ((PatternBackground) this.coverBackground).name);
				break;
			case 2:
				json.put("png_color", ((PatternColor) this.coverBackground).name);
				break;
			}
		}

		json.put(this.nameKey, this.title);
		json.put("isManualRenamed", this.manuallyRenamed);
		json.put(this.clientVersionKey, this.bookVersion);
		json.put("client_log_app_version_ixritra_created", this.appVersion);
		json.put("dimensionVersion", this.dimensionVersion);
		json.put("revision", this.revision);
		json.put(this.createdTimeKey, this.createdTimeSeconds);
		json.put("locale", this.locale);
		json.put("is_reorder", this.isReorder);
		json.put("send_to_friend", this.sendToFriend);
		if (this.reorderFrom != 0 && this.reorderId != null)
		{
			json.put("reorder_id", this.reorderId);
			json.put("reorder_from", CALPBCart.BookItem.codeName(this.reorderFrom));
		}
		json.put("is_foilcover", this.foilCover);
		json.put("is_copyorder", this.isCopyOrder);
		if (this.isCopyOrder && !TextUtils.isEmpty(this.oldBookId))
		{
			json.put("ixritraIDOld", this.oldBookId);
		}
		json.put(this.sizeKey, this.pageCount);
		json.put("is_selfservice", this.selfService);

		json.put(this.socialKey, this.social);
		if (this.social)
		{
			JSONObject socialOptions = new JSONObject();
			socialOptions.put("like", this.likeEnabled);
			socialOptions.put("comments", this.commentsEnabled);
			socialOptions.put("location", this.locationEnabled);
			socialOptions.put("date", this.dateEnabled);
			json.put("social_book_detail_options", socialOptions);
		}

		if (this.socialSource != null && this.socialSource.length() > 0)
		{
			json.put("social_book_source", this.socialSource);
		}

		if (!TextUtils.isEmpty(this.premadeBookId))
		{
			json.put("premade_book_id", this.premadeBookId);
		}
		if (!TextUtils.isEmpty(this.reorderBookId))
		{
			json.put("reorder_book_id", this.reorderBookId);
		}
		
		json.put("is_temp_cover_uploaded", this.tempCoverUploaded);
		json.put(this.sortModeKey, this.sortMode);

		JSONObject customize = new JSONObject();
		JSONObject months = new JSONObject();
		JSONObject pages = new JSONObject();
		pages.put("COVER", this.getFrontCover().toJsonObject(false));

		// ValreBex walks size-4 accessor positions and calendars walk size-2. AddPage entries are
		// skipped.
		final int count = this.type == IxriTraType.ValreBex ? this.pages.size() - 4 : this.pages.size() - 2;
		for (int i = 0; i < count; i++)
		{
			CALPage page = this.pageAccessor.getPageAt(i);
			if (page.pageType == CALPage.PageType.AddPage)
				continue;

			page = this.pageAccessor.getPageAt(i);
			if (page != null)
			{
				if (this.type == IxriTraType.ValreBex)
				{
					pages.put(String.format(Locale.US, "p%d", i + 1), page.toJsonObject(false));
					continue;
				}

				// The month string from getPageDateString is the key in both the pages object and
				// the months object.
				String pageDate = this.getPageDateString(page);
				pages.put(pageDate, page.toJsonObject(false));

				JSONObject pageMonthJson = new JSONObject();
				JSONArray lineBreaks = new JSONArray();
				try
				{
					if (page.monthElements != null && page.monthElements.size() > 0)
					{
						for (int j = 0; j < page.monthElements.size(); j++)
						{
							ICALMonthElement element = page.monthElements.get(j);
							if (element instanceof CALMonthCaption)
							{
								CALMonthCaption caption = (CALMonthCaption) element;
								TextElement textElement = caption.template;
								if (textElement != null && textElement.multiLine)
								{
									JSONObject lineBreakJson = new JSONObject();
									try
									{
										// id
										lineBreakJson.put("id", textElement.elementId);

										// text
										ArrayList<Integer> indexList = page.slotIndexMap.get(textElement.elementId);
										// Line breaks are applied only when the element's flag is
										// true; the caption text is then read with getText(true).
										boolean isBreak = page.slotFlagMap.get(textElement.elementId) != null && page.slotFlagMap.get(textElement.elementId);
										if (isBreak)
										{
											caption.setLineBreaks(indexList);
										}
										String holidayString = caption.getText(true);
										
										lineBreakJson.put("text", holidayString);
										lineBreaks.put(lineBreakJson);
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}
								}
							}
						}

						// "line_breaks" is written for any page with month elements, even when no
						// multi-line caption was found, giving an empty array.
						pageMonthJson.put("line_breaks", lineBreaks);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				months.put(pageDate, pageMonthJson);
			}
		}

		pages.put("BACK", this.getBackCover().toJsonObject(false));
		json.put("PAGES", pages);

		if (this.type == IxriTraType.ValreBex)
		{
			// ValreBex sends its print quantity keyed by the SKU key, plus a fixed cart version,
			// and only when a SKU is set.
			if (this.productOption != null)
			{
				JSONObject printJson = new JSONObject();
				printJson.put(this.productOption.skuKey, this.printQuantity);
				json.put("print", printJson);
				json.put("cartVersion", "4.0");
			}
		}
		else
		{
			// A null startDate sends a null start month. use_default_holiday is 1 exactly when no
			// holiday set is stored.
			customize.put("start_month", this.startDate != null ? this.startDate.toString() : null);
			customize.put("months", this.pageCount);
			if (this.holidays != null)
			{
				customize.put("enabled_holidays", this.holidays.toJson());
				customize.put("custom_events_key", HolidayCalendar.customEventsTitle);
			}

			customize.put("use_default_holiday", this.holidays == null ? 1 : 0);
			customize.put(this.templateIdKey, this.themeId);
			customize.put("MONTHS_DATA", months);
			json.put("customize", customize);
		}

		return json;
	}	
	
	/**
	 * Sets generated even when nothing is placed. If pages already hold photos, only empty content
	 * pages are filled, one selected item each, in order. That path returns without saving and
	 * without adding the ValreBex inner cover pages.
	 */
	public void fillPhotosFromCart()
	{
		this.generated = true;
		int photoPageCount = this.getContentPageCount();

		Vector<CartPhotoItem> selectedCartItems = new Vector<CartPhotoItem>();
		// Collects the selected items in cart order, which is the order the first path places
		// them.
		for (CartPhotoItem item : this.cartItems)
		{
			if (item.selected)
			{
				selectedCartItems.add(item);
			}
		}
		
		if (this.collectCartItems().size() > 0)
		{
			int pageCount = this.getContentPageCount();
			int itemIndex = 0;
			for (int i = 0; i < pageCount; i++)
			{
				// Each empty content page gets the next selected item in its template's first
				// photo slot, and that item is then unselected. Extra selected items are left
				// unplaced.
				CALPage page = this.pageAccessor.getPageAt(i);
				if (!page.hasPhotos())
				{
					if (selectedCartItems.size() > itemIndex)
					{
						CALPhoto photo = new CALPhoto();
						photo.page = page;
						
						TemplateLayout template = page.getTemplate();
						if (template != null)
						{
							photo.slot = (template.getPhotoSlots(page.layoutMode).get(0)).caption;
						}
						CartPhotoItem item = selectedCartItems.get(itemIndex);
						if (!this.cartItems.contains(item))
						{
							this.cartItems.add(i, item);
						}
						
						
						itemIndex++;
						photo.photoId = item.itemId;
						photo.useFaceInfo = true;
						page.addPhoto(photo);
						item.selected = false;
						page.initPhotoEditInfo(photo.slot, photo, 
								new CALPhotoEditHelperBase.SizeSpec(item.itemId, item.imageWidth, item.imageHeight));
					}
				}
			}

			return;
		}
		
		// Places each cart item i on content page i. Items beyond the content page count get a new
		// page inserted at size-3; for example, with 14 pages it lands at index 11, ahead of the
		// last two content pages and the rear cover.
		for (int i = 0; i < this.cartItems.size(); i++)
		{
			CALPage page;
			if (i < photoPageCount)
			{
				page = this.pageAccessor.getPageAt(i);
			}
			else
			{
				// add a new page
				CALPageNavigator dataNode = this.navigator;
				page = CALPageAllocator.allocWDPage(CALPage.PageType.Page, this.type);
				ArrayList<CALPage> navigatorPages = dataNode.pageAt.pages;
				if (navigatorPages.isEmpty())
				{
					Logger.e("a", "addPages--->pages.isEmpty");
					page = null;
				}
				else
				{
					navigatorPages.add(navigatorPages.size() - 3, page);
					page.setIxriTra(dataNode.pageAt);
					page.setBackgroundColor(dataNode.pageAt.backgroundColor);
					dataNode.pageAt.toJson();
				}
			}

			// Pages that already hold photos are skipped, so their cart item stays selected.
			if (!page.hasPhotos())
			{
				CALPhoto photo = new CALPhoto();
				photo.page = page;
				
				TemplateLayout template = page.getTemplate();
				if (template != null)
				{
					photo.slot = (template.getPhotoSlots(page.layoutMode).get(0)).caption;
				}
				CartPhotoItem item = this.cartItems.get(i);
				photo.photoId = item.itemId;
				
				photo.useFaceInfo = true;
				page.addPhoto(photo);				
				item.selected = false;
				page.initPhotoEditInfo(photo.slot, photo, 
						new CALPhotoEditHelperBase.SizeSpec(item.itemId, item.imageWidth, item.imageHeight));
			}
		}

		if (this.type == IxriTraType.ValreBex)
		{
			// The inner front cover goes to index 1. Then insertPage(size-2) puts the inner rear
			// cover just before the outer rear cover; for example, 11 pages become 12 with it at
			// index 10.
			this.insertPage(0, CALPage.PageType.CoverFrontBack);
			this.insertPage(this.pages.size() - 2, CALPage.PageType.CoverRearBack);
		}

		this.toJson();
	}

	public ArrayList getCartItemsCopy()
	{
		// A new list holding the same item objects as cartItems.
		ArrayList selected = new ArrayList();
		selected.addAll(this.cartItems);

		return selected;
	}

	public ArrayList getUsableCartItems()
	{
		// Returns all cart items except, in one case, the first photo on the front cover: it is
		// dropped when it is unselected and on no content page. For example, a cover-only photo
		// that is not selected is excluded.
		ArrayList<CartPhotoItem> items = new ArrayList<CartPhotoItem>(this.cartItems);

		ArrayList<CartPhotoItem> coverList = this.getFrontCover().getPhotoInfos();
		ArrayList<CartPhotoItem> contentPageItems = new ArrayList<CartPhotoItem>();

		for (int i = 0; i < this.pages.size(); i++)
		{
			CALPage page = this.pages.get(i);
			if (page.isCoverPage())
				continue;
			ArrayList<CartPhotoItem> pagesItems = page.getPhotoInfos();
			for (int j = 0; j < pagesItems.size(); j++)
			{
				CartPhotoItem tmp = pagesItems.get(j);
				if (tmp != null && !contentPageItems.contains(tmp))
				{
					contentPageItems.add(tmp);
				}
			}
		}

		if (items.size() > 0 && coverList.size() > 0 && !coverList.get(0).selected && !contentPageItems.contains(coverList.get(0)))
		{
			items.remove(coverList.get(0));
		}

		return items;
	}

	/**
	 * ValreBex hides one page when its content page count is even. Example: 11 pages with 6
	 * content pages gives 10; 10 pages with 5 content pages gives 10.
	 */
	public int getDisplayPageCount()
	{
		if (this.type != IxriTraType.ValreBex)
			return this.pages.size();

		return this.getContentPageCount() % 2 == 1 ? this.pages.size() : this.pages.size() - 1;
	}

	public ArrayList<CartPhotoItem> collectCartItems()
	{
		ArrayList<CartPhotoItem> items = new ArrayList<CartPhotoItem>();


		// Collects distinct items from every page in page order, covers included. Duplicates are
		// judged with contains, which uses equals.
		for (int i = 0; i < this.pages.size(); i++)
		{
			CALPage page = this.pages.get(i);
			ArrayList pagesItems = page.getPhotoInfos();
			for (int j = 0; j < pagesItems.size(); j++)
			{
				CartPhotoItem tmp = (CartPhotoItem) pagesItems.get(j);
				if (tmp != null && !items.contains(tmp))
				{
					items.add(tmp);
				}
			}
		}
		return items;
	}

	public IxriTraType getBookType()
	{
		return this.type;
	}

	public String getCacheFilePath(String photo_id)
	{
		StringBuilder cachePath = new StringBuilder();

		// Creates the book's cache folder when it is missing, then returns the .jpg path for the
		// photo id.
		String folder = getIxriTraCacheDir(this.bookUuid);
		File f = new File(folder);
		if (!f.exists())
			f.mkdirs();

		cachePath.append(folder).append(File.separator).append(photo_id).append(".jpg");
		return cachePath.toString();
	}

	public interface IxriTraListener
	{
		void onPagesChanged(ArrayList<CALPage> pages);
	}

	public enum IxriTraType
	{
		/**
		 * Each typeName equals its constant's name; toJson writes it and loadFromJson reads it
		 * back with valueOf.
		 */
		RectangleCalendar("RectangleCalendar"), SquareCalendar("SquareCalendar"), ValreBex("ValreBex");

		public final String typeName;

		private IxriTraType(String name)
		{
			this.typeName = name;
		}
	}
}
