/*
 * Fills rows of layout_item_book_list from BookList entries, with tag choosing what the distance
 * and borrow fields show. For each row it loads a cover image and sets the title and summary. It
 * also picks a location icon from the owner's sex and shows the daily rent as text with a colour
 * span. Child views are fetched through ViewHolder.get on the row view.
 */
package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrodex.adapter.ListBaseAdapter;
import com.telrodex.util.CommonUtil;
import com.telrodex.view.ViewHolder;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.Book;
import com.norvenex.zhongchou.entity.BookList;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.TextUtils;

import java.util.List;

/**
 * 图书listview的adapter
 * 
 * 
 */
public class BookListAdapter extends ListBaseAdapter<BookList> {
	// 地球半径
	private static final double EARTH_RADIUS = 6371.004;
	private static final double Pi = 3.14;

	private ImageLoader loader;
	private List<BookList> list;
	private Context context;
	private int screenWidth;
	/**
	 * Display mode: 0, 1, 2 and 6 show distance only; 3 shows deposit and sale price; 4 and 5 show
	 * distance plus a return or reminder label. Any other value sets neither field.
	 */
	private int tag = 0;

	public BookListAdapter(Context context, List<BookList> list, int tag) {
		super(context, list);
		this.list = list;
		this.context = context;
		loader = new ImageLoader(context);
		screenWidth = CommonUtil.getScreenWidth(context);
		this.tag = tag;
	}

	@Override
	public View initView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_book_list, parent,
					false);
		}
		BookList bookList = list.get(position);
		Book book = bookList.getBook();
		ImageView ivBook = (ImageView) ViewHolder.get(convertView, R.id.iv_icon_book);
		ImageView ivDistance = (ImageView) ViewHolder.get(convertView, R.id.item_book_distance_icon);
		TextView tvTittle = (TextView) ViewHolder.get(convertView, R.id.tv_book_tittle);
		TextView bookIntro = (TextView) ViewHolder.get(convertView, R.id.tv_book_second_tittle);
		TextView bookDistance = (TextView) ViewHolder.get(convertView, R.id.tv_book_distance);
		TextView bookPrice = (TextView) ViewHolder.get(convertView, R.id.tv_book_price);
		TextView bookBorrow = (TextView) ViewHolder.get(convertView, R.id.tv_book_borrow);
		// Without a book, the image, title and summary keep whatever the recycled row already
		// showed.
		if (MyConstans.objectNotNull(book)) {
			// The uploader's first image, loaded from IMG_URL_PRE_USER, comes first. The book's
			// own first image, from IMG_URL_PRE, is the fallback. Both go through
			// StringUtils.getImgUrl with "200", and with neither the image view is left unchanged.
			if (bookList.userimages != null && bookList.userimages.length > 0) {
				String imgU = StringUtils.getImgUrl(bookList.userimages[0],"200");
				int imgWidth = CommonUtil.getScreenWidth(context);
				loader.DisplayImage(URLs.IMG_URL_PRE_USER + imgU, ivBook, 0, 0,false);
			} else if (book.getImages() != null && book.getImages().length > 0) {
				String imgU = StringUtils.getImgUrl(book.getImages()[0],"200");
				int imgWidth = CommonUtil.getScreenWidth(context);
				loader.DisplayImage(URLs.IMG_URL_PRE + imgU, ivBook, 0, 0,false);
			}
			tvTittle.setText(book.getTitle());
			bookIntro.setText(book.getSummary());
		}

		double booklocation[] = bookList.getLoc();
		if (tag == 0 || tag == 1 || tag == 6 || tag == 2) {
			bookDistance.setText(StringUtils.getPointDistance(booklocation));
		} else if (tag == 3) {
			// Mode 3 removes the distance field's drawables and the borrow field's background, so
			// both fields show plain price text.
			bookDistance.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			bookDistance.setText("押金:￥" + TextUtils.formatMoney(bookList.getDeposit().floatValue()));
			bookBorrow.setBackgroundResource(android.R.color.transparent);
			bookBorrow.setText("售价:￥" + TextUtils.formatMoney(bookList.getSellprice().floatValue()));
		} else if (tag == 4) {
			bookDistance.setText(StringUtils.getPointDistance(booklocation));
			bookBorrow.setText("我要还书");
		} else if (tag == 5) {
			bookDistance.setText(StringUtils.getPointDistance(booklocation));
			bookBorrow.setText("我要催还");
		}
		// Any value other than "男" (compared ignoring case) selects the icon_lo_girl icon.
		if (bookList.getOwner().getSex().equalsIgnoreCase("男")) {
			ivDistance.setImageResource(R.drawable.icon_lo);
		} else {
			ivDistance.setImageResource(R.drawable.icon_lo_girl);
		}

		String string = "￥" + TextUtils.formatMoney(bookList.getRent()) + "/天";
		SpannableString sp = new SpannableString(string);
		// The span runs from the first character up to the last three, so all but the trailing
		// three characters of the rent text are drawn in #999999.
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, string.length() - 3,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		bookPrice.setText(sp);
		return convertView;
	}
}
