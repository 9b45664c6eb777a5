/*
 * Builds an alphabetically sectioned contact list for a pinned-section ListView. generateDataset
 * groups contacts by the upper-cased first character of their pinyin and puts a header item (type
 * 1) before each group of contact items (type 0) in the adapter's own item list. getView then
 * inflates or reuses one of two row layouts according to that type, and isItemViewTypePinned keeps
 * header rows pinned at the top while scrolling. Tapping a contact row opens FriendDetailActivity
 * with that contact's id and nickname.
 */
package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.norvenex.zhongchou.FriendDetailActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.Contacts;
import com.norvenex.zhongchou.entity.URLs;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<Contacts> implements PinnedSectionListView.PinnedSectionListAdapter {

    List<Contacts> contactList;
    Context context;


    /**
     * No items are passed to the superclass, so the adapter's contents come only from
     * generateDataset; it does not use context, so assigning context afterwards is harmless.
     */
    public ContactAdapter(Context context, int resource, int textViewResourceId, List<Contacts> objects) {
        super(context, resource, textViewResourceId);
        generateDataset(false,objects);
        this.context=context;
    }

    /**
     * Make a dataset
     *
     * @param clear Clear
     */
    public void generateDataset(boolean clear,List<Contacts> objects) {
        String temp;
        // Section titles in display order, one per distinct initial.
        List<String> day=getZiMuList(objects);

        // With clear false, a second call appends another full set of sections after the existing
        // items.
        if (clear) clear();

        // Each title yields exactly one section, so the loop count and the section count are
        // equal.
        final int totalPositions = day.size();
        final int sectionsNumber = day.size();

        prepareSections(sectionsNumber);

        int sectionPosition = 0, listPosition = 0;

        // For each title the header is added first, then every contact is scanned for a matching
        // initial. Example: titles [L, W] and contacts li, wang, lu give header L (listPosition 0,
        // section 0), li (1), lu (2), header W (3, section 1), wang (4).
        for (char i = 0; i < totalPositions; i++) {
                /* section header */
            Contacts dummyItemSection = new Contacts();

            dummyItemSection.setType(1);
            dummyItemSection.setTittle(day.get(i));
            dummyItemSection.setSectionPosition(sectionPosition);
            dummyItemSection.setListPosition(listPosition++);
            onSectionAdded(day.get(i), sectionPosition);
            add(dummyItemSection);

            for (int j = 0; j <objects.size(); j++) {
                // The initial must be derived exactly as in getZiMuList, or a contact matches no
                // title and is never added; each contact's pinyin must be non-empty.
                temp=objects.get(j).getPinyin().substring(0,1).toString().toUpperCase();
                if(temp.equals(day.get(i))){
                // The caller's Contacts objects themselves are added, and their type, phone, icon
                // and positions are overwritten.
                Contacts dummyItem = objects.get(j);
                dummyItem.setType(0);
                dummyItem.setPhone("13800000000");
                dummyItem.setSectionPosition(sectionPosition);
                dummyItem.setModelIcon(R.drawable.tou);
                dummyItem.setListPosition(listPosition++);
                add(dummyItem);
                }
            }
            // Advances once per header, so all items under one header share its section index.
            sectionPosition++;
        }
    }

    /**
     * 得到去重后的标题列表
     */
    private List<String> getZiMuList(List<Contacts> list){
        String temp;
        String reg="[A-Z]";
        List<String> day=new ArrayList<>();
        // Letters A–Z are inserted at the front and any other initial is appended at the end, then
        // duplicates are dropped. Example: li, #x, wang, li gives [L], [L,#], [W,L,#], [L,W,L,#],
        // and after deduplication [L,W,#].
        for(int j=0;j<list.size();j++){
            temp= list.get(j).getPinyin().substring(0,1).toString().toUpperCase();
            if(temp.matches(reg)){
                // Exactly one of the 26 letters equals temp, so each letter initial is inserted
                // once at index 0.
                for(char i=0;i<26;i++){
                    String daa=String.valueOf((char)(65+i));
                    if(daa.equals(temp)){
                        day.add(0,temp);
                    }
                }
            }else{
                day.add(temp);
            }
        }
        return removeDuplicate(day);
    }

    /**
     * Removes duplicates in place, keeps the first occurrence of each value, and returns the same
     * list. Scanning j downward keeps unvisited indexes stable during removal. Example: [L,W,L,#]
     * loses index 2 when i is 0, giving [L,W,#].
     */
    public List<String> removeDuplicate(List<String> list)  {
        for  ( int  i  =   0 ; i  <  list.size()  -   1 ; i ++ )   {
            for  ( int  j  = list.size()  -   1 ; j  >  i; j -- )   {
                if  (list.get(j).equals(list.get(i)))   {
                    list.remove(j);
                }
            }
        }
        return list;
    }
    /**
     * This method is called when new sections are created
     * <p>
     * This can be overriden to pre-generate certain views based on section position.
     * Section position starts from 0.
     *
     * @param sectionsNumber Number of sections
     */
    protected void prepareSections(int sectionsNumber) {}

    /**
     * This method is called when new section item is added to section array. This is
     * a convenience method to #prepareSections. Subclass can implement #prepareSections or
     * #onSectionAdded or both.
     *
     * @param section section title
     * @param sectionPosition section position in the array
     */
    protected void onSectionAdded(String section, int sectionPosition) {}



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItemViewType makes ListView hand back only a convertView of the same type, so the tag
        // casts in the else branch match the holder created here.
        final Contacts item = getItem(position);
        if (convertView == null) {
            switch (item.getType()) {
                case 0:
                    ViewHolderItem viewHolderItem = new ViewHolderItem();
                    convertView =
                            LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false);
                    viewHolderItem.iv = (ImageView) convertView.findViewById(R.id.iv_tou);
                    viewHolderItem.userName = (TextView) convertView.findViewById(R.id.user_name);
                    viewHolderItem.userPhone = (TextView) convertView.findViewById(R.id.user_phone);
                    // The avatar URL is built from the contact id and loaded whenever a row view
                    // is bound.
                    MyApplication.getBitmapUtilsInstance().display(viewHolderItem.iv, URLs.IMG_TOUXIANG+item.getId()+".jpg");
                    viewHolderItem.userName.setText(item.getNickname());
                    viewHolderItem.userPhone.setText(item.getPhone());
                    convertView.setTag(viewHolderItem);
                    // The listener captures this position's item; when the view is recycled, the
                    // branch below replaces it.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent =new Intent(context, FriendDetailActivity.class);
                            intent.putExtra("ID",item.getId());
                            intent.putExtra("NickName",item.getNickname());
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 1:
                    ViewHolderSection viewHolderSection = new ViewHolderSection();
                    convertView =
                            LayoutInflater.from(context).inflate(R.layout.contact_section, parent, false);
                    viewHolderSection.tittle = (TextView) convertView.findViewById(R.id.contact_section_tittle);
                    viewHolderSection.tittle.setText(item.getTittle());
                    viewHolderSection.tittle.setTextColor(Color.BLACK);
                    // The holder is stored on the view so a recycled header skips the findViewById
                    // lookup.
                    convertView.setTag(viewHolderSection);

                    break;
            }
        } else {
            switch (item.getType()) {
                case 0:
                    ViewHolderItem viewHolderItem = (ViewHolderItem) convertView.getTag();
                    // A recycled row loads the remote avatar of the contact it now shows.
                    MyApplication.getBitmapUtilsInstance().display(viewHolderItem.iv, URLs.IMG_TOUXIANG+item.getId()+".jpg");
                    viewHolderItem.userName.setText(item.getNickname());
                    viewHolderItem.userPhone.setText(item.getPhone());
                    // rebind the click target to the contact now shown in the recycled view
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent =new Intent(context, FriendDetailActivity.class);
                            intent.putExtra("ID",item.getId());
                            intent.putExtra("NickName",item.getNickname());
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 1:
                    ViewHolderSection viewHolderSection = (ViewHolderSection) convertView.getTag();
                    viewHolderSection.tittle.setText(item.getTittle());
                    viewHolderSection.tittle.setTextColor(Color.BLACK);
                    break;
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values returned by getItemViewType, 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Contact rows are 0 and headers are 1, as set in generateDataset.
        return getItem(position).getType();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stay pinned while the list scrolls.
        return viewType == 1;
    }

    /**
     * Holds the views of a contact row so a recycled view can be rebound without further lookups.
     */
    public static class ViewHolderItem {//内容
        TextView userName;
        TextView userPhone;
        ImageView iv;

    }

    /**
     * Holds the views of a header row; getView sets only tittle.
     */
    public static class ViewHolderSection {//分类标题
        TextView tittle;
        TextView more;

    }
}
