/*
 * A compound LinearLayout that inflates one item card and fills it from one of three item shapes:
 * an owned item entry, a market listing from a category list, or a single market listing. There is
 * also a reduced possession layout. Every constructor runs setup, which binds the child views,
 * attaches the two materia adapters and caches category and durability constants from DataStorage.
 * Each fill method sets the icon, name, category, level, rare/EX/bind sign colours, materia slots,
 * sell price and a details button that opens ItemDetailsActivity. Views a method does not touch
 * keep the state left by the previous call on the same instance.
 */
package com.quanefen.sight.common.ui.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.util.ItemUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.ItemMarketListingDto;
import com.quanefen.sight.dto.MarketListingByCategoryDto;
import com.quanefen.sight.dto.game.Town;
import com.quanefen.sight.view.ItemDetailsActivity;
import com.quanefen.sight.view.adapter.EquippedMateriaListAdapter;
import com.quanefen.sight.view.adapter.MateriaSlotsAdapter;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.Collections;

public class SimpleItemDetails extends LinearLayout {
    /**
     * Mode values read by setSellPrice(FullItem, int, boolean). MODE_ITEM shows the vendor price,
     * and MODE_MARKET first checks whether the item can be listed. Any other int matches no case,
     * so the price text is left unchanged.
     */
    public final static int MODE_ITEM = 0;
    public final static int MODE_MARKET = 1;

    private ImageView itemImageView;
    private RelativeLayout statusView;
    /**
     * Two layered glyph icons inside statusView. The market variants draw a stain frame in one and
     * tint the other with the stain colour. The owned-item variant hands both to
     * ItemUtil.setStatusIcon.
     */
    private QUANEFENAppIcon frameIcon;
    private QUANEFENAppIcon contentIcon;
    private ImageView equipmentIcon;
    private TextView stackTextView;
    private QUANEFENTextView masterpieceView;
    private TextView nameTextView;
    private TextView categoryTextView;
    private TextView sellPriceTextView;
    private QUANEFENAppIcon detailsButton;

    /**
     * additionalDetailsView is the tap target that expands or collapses subInfoView. It is
     * disabled when there is nothing to show, and expandIcon shows which way the next tap goes.
     */
    private RelativeLayout additionalDetailsView;
    private TextView itemLevelTextView;
    private TextView rareTextView;
    private TextView exTextView;
    private TextView bindTextView;
    private QUANEFENAppIcon expandIcon;

    /**
     * The section views below live inside subInfoView and are shown or hidden one by one by the
     * fill methods.
     */
    private NestedScrollView subInfoView;
    private RelativeLayout materiaView;
    private RelativeLayout glamorPrismView;
    private RelativeLayout stainView;
    private RelativeLayout craftView;
    private RelativeLayout retainerView;

    /**
     * The slot strip is horizontal and sits in the collapsed card. The full materia list is
     * vertical and sits inside the materiaView section.
     */
    private RecyclerView materiaSlotsView;
    private MateriaSlotsAdapter materiaSlotsAdapter;

    private RecyclerView materiaListView;
    private EquippedMateriaListAdapter materiaListAdapter;

    /**
     * Read once in setup from downloaded definitions and compared with item category fields. They
     * decide when to show the item level, when to draw the stain icon, and whether an item is
     * eligible for MODE_MARKET. Later changes in DataStorage are not seen by an existing instance.
     */
    private int itemCategoryStain;
    private int itemCategoryBait;
    private int itemCategoryFood;
    private int itemUICategoryMeal;
    private int maxItemDurability;

    /**
     * Shared by the expand listeners and setSubInfoView. It only chooses which arrow glyph the
     * next tap shows; the actual visibility is read from subInfoView itself.
     */
    private boolean isExpanded = false;

    /**
     * All three constructors call setup, so the card works the same whether it is created in code
     * or inflated from XML.
     */
    public SimpleItemDetails(Context context) {
        super(context);
        setup();
    }

    public SimpleItemDetails(Context context, AttributeSet attrs){
        super(context, attrs);
        setup();
    }

    public SimpleItemDetails(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Inflates the layout with this view as its root, so the findViewById calls below search the
     * new children. It must finish before any fill method runs, because every field used there is
     * assigned here.
     */
    private void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.simple_item_details, this);

        itemImageView = findViewById(R.id.img_item);
        statusView = findViewById(R.id.view_status);
        frameIcon = findViewById(R.id.icon_status_frame);
        contentIcon = findViewById(R.id.icon_status_content);
        equipmentIcon = findViewById(R.id.img_equipment);
        stackTextView = findViewById(R.id.txt_stack);
        masterpieceView = findViewById(R.id.txt_masterpiece);
        nameTextView = findViewById(R.id.txt_name);
        categoryTextView = findViewById(R.id.txt_category);
        sellPriceTextView = findViewById(R.id.txt_sell_price);
        detailsButton = findViewById(R.id.btn_details);
        additionalDetailsView = findViewById(R.id.view_additional_details);
        itemLevelTextView = findViewById(R.id.txt_level);
        rareTextView = findViewById(R.id.txt_rare);
        exTextView = findViewById(R.id.txt_ex);
        bindTextView = findViewById(R.id.txt_bind);
        expandIcon = findViewById(R.id.icon_expand);
        subInfoView = findViewById(R.id.view_subinfo);
        materiaView = findViewById(R.id.view_materia);
        glamorPrismView = findViewById(R.id.view_glamor_prism);
        stainView = findViewById(R.id.view_stain);
        craftView = findViewById(R.id.view_craft);
        retainerView = findViewById(R.id.view_retainer);

        materiaSlotsView = findViewById(R.id.recycler_materia_slots);
        materiaSlotsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        materiaSlotsAdapter = new MateriaSlotsAdapter(getContext());
        materiaSlotsView.setAdapter(materiaSlotsAdapter);

        materiaListView = findViewById(R.id.recycler_materia_list);
        materiaListView.setLayoutManager(new LinearLayoutManager(getContext()));
        materiaListAdapter = new EquippedMateriaListAdapter(getContext());
        materiaListView.setAdapter(materiaListAdapter);

        itemCategoryStain = DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_STAIN");
        itemCategoryBait = DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_BAIT");
        itemCategoryFood = DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_FOOD");
        itemUICategoryMeal = DataStorage.getInstance().getDownloadDefineInteger("ITEM_UICATEGORY_MEAL");
        maxItemDurability = DataStorage.getInstance().getDownloadDefineInteger("ITEM_DURABILITY_MAX");
    }

    public void setItem(final ItemListDto.FullItem item, int mode, final boolean onlyCatalog) {
        setItem(item, mode, onlyCatalog, null);
    }

    public void setItem(final ItemListDto.FullItem item, int mode, final boolean onlyCatalog, String icon) {
        // The HQ flag is a nullable Integer. Only a value of exactly 1 counts as HQ, and null is
        // treated as normal quality.
        String iconUrl = UrlProvider.getInstance().getItemIconSnQu(getContext(), item.instanceInfo.catalogId, (item.instanceInfo.hq != null && item.instanceInfo.hq == 1));
        ImageUtil.loadImage(getContext(), itemImageView, iconUrl, null, null);
        boolean showStack = false;
        boolean showMasterpiece = false;

        // With onlyCatalog set, instance state is ignored, so neither a stack count nor the
        // masterpiece mark appears. Masterpiece takes precedence over the stack count. For
        // example, maxStack 99 with stack 3 shows "3", while maxStack 1 never shows a count.
        if(!onlyCatalog) {
            if (item.instanceInfo.masterpiece != null && item.instanceInfo.masterpiece == 1) {
                showMasterpiece = true;
            } else {
                if (item.itemDetails.maxStack > 1) {
                    stackTextView.setText(String.valueOf(item.instanceInfo.stack));
                    showStack = true;
                }
            }
        }
        // equals is called on storageType, so this path requires a non-null storageType.
        equipmentIcon.setVisibility(item.instanceInfo.storageType.equals("equipment") ? VISIBLE : GONE);
        stackTextView.setVisibility(showStack ? VISIBLE : GONE);
        masterpieceView.setVisibility(showMasterpiece ? VISIBLE : GONE);
        ItemUtil.setStatusIcon(getContext(), itemCategoryStain, item, onlyCatalog, statusView, frameIcon, contentIcon);

        // The HQ sign wins over the masterpiece sign. When neither applies, the name still gets a
        // trailing space.
        String statusIcon = "";
        if(!onlyCatalog) {
            if (item.instanceInfo.hq != null && item.instanceInfo.hq == 1) {
                statusIcon = getContext().getString(R.string.ICON_hq);
            } else if(item.instanceInfo.masterpiece != null && item.instanceInfo.masterpiece == 1) {
                statusIcon = getContext().getString(R.string.ICON_masterpiece);
            }
        }
        nameTextView.setText(item.itemDetails.name + " " + statusIcon);
        categoryTextView.setText(item.itemDetails.uiCategory.name);
        // The level is shown for equipment (any non-null equip slot category), for bait, and for
        // food whose UI category is the meal key. For example, food filed under a different UI
        // category shows no level.
        if(item.itemDetails.equipSlotCategory != null                     // 装備品の場合
                || item.itemDetails.category == itemCategoryBait          // 餌の場合
                || (item.itemDetails.uiCategory.key == itemUICategoryMeal // 料理の場合
                && item.itemDetails.category == itemCategoryFood)
        ) {
            itemLevelTextView.setText(ResourceUtil.getString(getContext(), "item_level",
                    Collections.singletonList(String.valueOf(item.itemDetails.itemLevel))));
            itemLevelTextView.setVisibility(VISIBLE);
        } else {
            itemLevelTextView.setVisibility(GONE);
        }

        // Each sign picks a theme attribute, turns it into a colour resource and resolves it. Bind
        // is lit only for a non-EX owned item with refine above 0, so catalog entries always show
        // it dim.
        rareTextView.setTextColor(ContextCompat.getColor(getContext(), item.itemDetails.isRare ?
                ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtEnableColor") :
                ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtDisableColor")));
        exTextView.setTextColor(ContextCompat.getColor(getContext(), item.itemDetails.isEx ?
                ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtEnableColor") :
                ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtDisableColor")));
        bindTextView.setTextColor(ContextCompat.getColor(getContext(), (!item.itemDetails.isEx && !onlyCatalog && (item.instanceInfo.refine > 0)) ?
                ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtEnableColor") :
                ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtDisableColor")));

        // The slot strip gets the number of materia equipped on this instance. In catalog mode the
        // adapter is told so through the flag.
        materiaSlotsAdapter.setMateriaSlotsAndRefresh(item.itemDetails, item.instanceInfo.materia.size(), onlyCatalog);
        setSellPrice(item, mode, onlyCatalog);

        // The listener is replaced on every call and captures this item. The HQ extra is added
        // only for owned items, so in catalog mode ItemDetailsActivity receives no HQ key. The
        // cast requires the view's context to be an Activity.
        detailsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ItemDetailsActivity.class);
                intent.putExtra("ITEM_ID", item.instanceInfo.eorzeadbItemId);
                if(!onlyCatalog) {
                    intent.putExtra("HQ", item.instanceInfo.hq);
                }
                getContext().startActivity(intent);
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
            }
        });

        // Only owned items fill the sub-info sections. This also resets the card to collapsed.
        if(!onlyCatalog) {
            setSubInfoView(item);
        }

        // The expand control is disabled when in catalog mode, or when all four sections would be
        // empty. Those sections are: materia (needs both equipped materia and sockets), glamour
        // prism (nonzero pattern with details), stain (nonzero stain, details and canDye) and
        // crafted (isCrafted true).
        if(onlyCatalog ||
                ((item.instanceInfo.materia.size() <= 0 || item.itemDetails.materiaSockets <= 0)
                && (item.instanceInfo.pattern == 0 || item.patternDetails == null)
                && (item.instanceInfo.stain == 0 || item.stainDetails == null || !item.itemDetails.canDye)
                && (item.instanceInfo.isCrafted == null || !item.instanceInfo.isCrafted))
        ){
            // The icon is only dimmed, but a disabled view does not deliver its click listener, so
            // the toggle below cannot run.
            expandIcon.setAlpha(0.1f);
            additionalDetailsView.setEnabled(false);
        } else {
            expandIcon.setAlpha(1f);
            additionalDetailsView.setEnabled(true);
        }

        additionalDetailsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The glyph is chosen from the old flag before it flips. For example, with
                // isExpanded false, a tap shows the slide-up glyph, sets the flag to true and
                // changes subInfoView from GONE to VISIBLE.
                expandIcon.setText(isExpanded ? R.string.ICON_app_action_slidedown : R.string.ICON_app_action_slideup);
                isExpanded = !isExpanded;
                subInfoView.setVisibility(subInfoView.getVisibility() == GONE ? VISIBLE : GONE);
                // This reads subInfoView after it has changed, so the slot strip always ends up
                // the opposite of the sub-info. Expanding hides the slots, and collapsing shows
                // them again.
                materiaSlotsView.setVisibility(subInfoView.getVisibility() == GONE ? VISIBLE : GONE);
            }
        });
    }

    /**
     * Fills the card from a category market listing, which has no instance state. No stack or
     * masterpiece is shown, bind stays dim, slots are drawn in catalog mode with zero equipped,
     * and expansion is off. A non-null eorzeadbItemId argument replaces the listing's own ID in
     * the details intent.
     */
    public void setItem(final MarketListingByCategoryDto.FullMarketListingByCategory item, String eorzeadbItemId, String icon) {
        String iconUrl = UrlProvider.getInstance().getItemIconSnQu(getContext(), item.catalogId, (item.item.hq != null && item.item.hq == 1));
        ImageUtil.loadImage(getContext(), itemImageView, iconUrl, null, null);
        nameTextView.setText(item.item.name);

        categoryTextView.setText(item.item.uiCategory.name);
        if(item.item.equipSlotCategory != null                               // 装備品の場合
                || item.item.category == itemCategoryBait                    // 餌の場合
                || (item.item.uiCategory.key == itemUICategoryMeal           // 料理の場合
                && item.item.category == itemCategoryFood)
        ) {
            itemLevelTextView.setText(ResourceUtil.getString(getContext(), "item_level",
                    Collections.singletonList(String.valueOf(item.item.itemLevel))));
            itemLevelTextView.setVisibility(VISIBLE);
        } else {
            itemLevelTextView.setVisibility(GONE);
        }

        // The stain icon is drawn for dyeable items and for stain items themselves. A null colour,
        // or the colour string "0", falls back to transparent, so only the frame is visible.
        if (item.item.canDye || item.item.category == itemCategoryStain) {
            frameIcon.setText(R.string.ICON_item_stain_frame);
            frameIcon.setTextColor(ResourceUtil.getColor(getContext(), "ItemIconPaintIconBaseColor"));
            contentIcon.setText(R.string.ICON_item_stain_color);
            contentIcon.setTextColor((item.stain != null && item.stain.color != null && !item.stain.color.equals("0")) ? ResourceUtil.getColor(item.stain.color) : ContextCompat.getColor(getContext(), android.R.color.transparent));
            statusView.setVisibility(VISIBLE);
        } else {
            statusView.setVisibility(GONE);
        }

        rareTextView.setTextColor(ContextCompat.getColor(getContext(), item.item.isRare ?
                ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtEnableColor") :
                ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtDisableColor")));
        exTextView.setTextColor(ContextCompat.getColor(getContext(), item.item.isEx ?
                ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtEnableColor") :
                ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtDisableColor")));
        bindTextView.setTextColor(ContextCompat.getColor(getContext(), ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtDisableColor")));

        materiaSlotsAdapter.setMateriaSlotsAndRefresh(item.item, 0, true);

        detailsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ItemDetailsActivity.class);
                intent.putExtra("ITEM_ID", (eorzeadbItemId != null) ? eorzeadbItemId : item.eorzeadbItemId);
                intent.putExtra("HQ", false);
                getContext().startActivity(intent);
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
            }
        });

        // Price rules: an item that cannot be discarded shows the no-dispose text, and a sellPrice
        // of 0 shows the no-sell text. Otherwise materia goes through ItemUtil.getMateriaSellPrice
        // and every other item uses its raw sellPrice. The materia category is looked up from
        // DataStorage on each call rather than cached in setup.
        if(!item.item.canDiscard) {
            sellPriceTextView.setText(R.string.item_status_no_dispose);
        } else {
            if(item.item.sellPrice == 0) {
                sellPriceTextView.setText(R.string.item_status_no_sell);
            } else {
                int sellPrice;
                if (item.item.category == DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_MATERIA")) {
                    sellPrice = ItemUtil.getMateriaSellPrice(item.item.sellPrice);
                } else {
                    sellPrice = item.item.sellPrice;
                }
                String price = ItemUtil.displayGil(getContext(), sellPrice);
                sellPriceTextView.setText(price);
            }
        }

        // Category listings never offer expansion. The toggle area is dimmed and disabled, so a
        // listener left by an earlier call does not fire.
        expandIcon.setAlpha(0.1f);
        additionalDetailsView.setEnabled(false);
    }

    /**
     * Fills the card from a single market listing. Only the HQ sign is used in the name, materia
     * come from the listing, and the retainer and town are shown. The glamour prism section is
     * always hidden, and the expand listener is attached without re-enabling the toggle area.
     */
    public void setItem(final ItemMarketListingDto.FullMarketListing item) {
        String iconUrl = UrlProvider.getInstance().getItemIconSnQu(getContext(), item.info.catalogId, (item.info.hq != null && item.info.hq == 1));
        ImageUtil.loadImage(getContext(), itemImageView, iconUrl, null, null);
        stackTextView.setText(String.valueOf(item.info.stack));
        // The text is always set but shown only for stackable items, the same rule the owned-item
        // variant uses.
        stackTextView.setVisibility(item.item.maxStack > 1 ? VISIBLE : GONE);
        String statusIcon = "";
        if (item.info.hq != null && item.info.hq == 1) {
            statusIcon = getContext().getString(R.string.ICON_hq);
        }
        nameTextView.setText(item.item.name + " " + statusIcon);
        categoryTextView.setText(item.item.uiCategory.name);
        // When the item is neither dyeable nor a stain, both the header stain icon and the stain
        // section are hidden. Otherwise the section appears only when the listing carries a stain.
        if(!item.item.canDye && item.item.category != itemCategoryStain) {
            stainView.setVisibility(GONE);
            statusView.setVisibility(GONE);
        } else {
            frameIcon.setText(R.string.ICON_item_stain_frame);
            frameIcon.setTextColor(ResourceUtil.getColor(getContext(), "ItemIconPaintIconBaseColor"));
            contentIcon.setText(R.string.ICON_item_stain_color);
            contentIcon.setTextColor((item.stain != null && item.stain.color != null && !item.stain.color.equals("0")) ? ResourceUtil.getColor(item.stain.color) : ContextCompat.getColor(getContext(), android.R.color.transparent));
            statusView.setVisibility(VISIBLE);

            // 色の表示
            if(item.stain != null) {
                // This local lookup shadows the field of the same name. It targets the swatch
                // inside the stain section, so the header contentIcon set just above is not
                // affected.
                QUANEFENAppIcon contentIcon = findViewById(R.id.icon_stain_content);
                contentIcon.setTextColor(ResourceUtil.getColor(item.stain.color));
                TextView textView = findViewById(R.id.txt_stain);
                textView.setText(item.stain.itemName);
                stainView.setVisibility(VISIBLE);
            } else {
                stainView.setVisibility(GONE);
            }
        }
        if(item.item.equipSlotCategory != null                     // 装備品の場合
                || item.item.category == itemCategoryBait                    // 餌の場合
                || (item.item.uiCategory.key == itemUICategoryMeal           // 料理の場合
                && item.item.category == itemCategoryFood)
        ) {
            itemLevelTextView.setText(ResourceUtil.getString(getContext(), "item_level",
                    Collections.singletonList(String.valueOf(item.item.itemLevel))));
            itemLevelTextView.setVisibility(VISIBLE);
        } else {
            itemLevelTextView.setVisibility(GONE);
        }

        rareTextView.setTextColor(ContextCompat.getColor(getContext(), item.item.isRare ?
                ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtEnableColor") :
                ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtDisableColor")));
        exTextView.setTextColor(ContextCompat.getColor(getContext(), item.item.isEx ?
                ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtEnableColor") :
                ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtDisableColor")));
        bindTextView.setTextColor(ContextCompat.getColor(getContext(), ResourceUtil.getAttribute(getContext(), "ItemInfoSignTxtDisableColor")));

        // The slot count comes from the listing's materia list, with the catalog flag off.
        materiaSlotsAdapter.setMateriaSlotsAndRefresh(item.item, item.materias.size(), false);
        setSellPrice(item);

        detailsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ItemDetailsActivity.class);
                intent.putExtra("ITEM_ID", item.eorzeadbItemId);
                intent.putExtra("HQ", item.info.hq);
                getContext().startActivity(intent);
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
            }
        });

        // Whether the materia section appears depends on the item's socket count, not on how many
        // materia the listing holds.
        if(item.item.materiaSockets > 0) {
            materiaListAdapter.setMateriaListAndRefresh(item.info.itemId, item.info.hq, item.item, item.materias);
            materiaView.setVisibility(VISIBLE);
        } else {
            materiaView.setVisibility(GONE);
        }
        setCraftView(item.info.isCrafted, item.info.signatureName);

        // The retainer children are looked up under retainerView, so the search is limited to that
        // section.
        TextView retainerTextView = retainerView.findViewById(R.id.txt_retainer);
        retainerTextView.setText(item.info.sellRetainerName);
        ImageView townImageView = retainerView.findViewById(R.id.img_town);
        // registerTown is resolved through DataStorage. When no town matches, the image is set
        // INVISIBLE, which still reserves its layout space, unlike GONE.
        Town town = DataStorage.getInstance().getTown(item.info.registerTown);
        if(town != null){
            townImageView.setImageResource(ResourceUtil.getAttribute(getContext(), town.image));
            townImageView.setVisibility(VISIBLE);
        } else {
            townImageView.setVisibility(INVISIBLE);
        }
        retainerView.setVisibility(VISIBLE);

        glamorPrismView.setVisibility(GONE);

        // The same toggle as the owned-item variant: the glyph comes from the old flag, and the
        // slot strip ends opposite to subInfoView.
        additionalDetailsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandIcon.setText(isExpanded ? R.string.ICON_app_action_slidedown : R.string.ICON_app_action_slideup);
                isExpanded = !isExpanded;
                subInfoView.setVisibility(subInfoView.getVisibility() == GONE ? VISIBLE : GONE);
                materiaSlotsView.setVisibility(subInfoView.getVisibility() == GONE ? VISIBLE : GONE);
            }
        });
    }

    /**
     * A reduced card for possession lists. It uses INVISIBLE rather than GONE so hidden parts keep
     * their space, shows the masterpiece mark, and hides the expand icon. The
     * additionalDetailsView listener and its enabled state are left as they were.
     */
    public void setItemPossession(final ItemListDto.FullItem item) {
        String iconUrl = UrlProvider.getInstance().getItemIconSnQu(getContext(), item.instanceInfo.catalogId, (item.instanceInfo.hq != null && item.instanceInfo.hq == 1));
        ImageUtil.loadImage(getContext(), itemImageView, iconUrl, null, null);
        equipmentIcon.setVisibility(INVISIBLE);
        stackTextView.setVisibility(INVISIBLE);
        masterpieceView.setVisibility((item.instanceInfo.masterpiece != null && item.instanceInfo.masterpiece == 1) ? VISIBLE : INVISIBLE);

        // ステータスアイコンの表示はmasterpieceアイコン以外は実施しない
        String statusIcon = "";
        // Unlike setItem, there is no catalog flag here, so the HQ or masterpiece sign is always
        // considered. HQ wins over masterpiece.
        if (item.instanceInfo.hq != null && item.instanceInfo.hq == 1) {
            statusIcon = getContext().getString(R.string.ICON_hq);
        } else if(item.instanceInfo.masterpiece != null && item.instanceInfo.masterpiece == 1) {
            statusIcon = getContext().getString(R.string.ICON_masterpiece);
        }
        nameTextView.setText(item.itemDetails.name + " " + statusIcon);
        categoryTextView.setText(item.itemDetails.uiCategory.name);
        if(item.itemDetails.equipSlotCategory != null                     // 装備品の場合
                || item.itemDetails.category == itemCategoryBait          // 餌の場合
                || (item.itemDetails.uiCategory.key == itemUICategoryMeal // 料理の場合
                && item.itemDetails.category == itemCategoryFood)
        ) {
            itemLevelTextView.setText(ResourceUtil.getString(getContext(), "item_level",
                    Collections.singletonList(String.valueOf(item.itemDetails.itemLevel))));
            itemLevelTextView.setVisibility(VISIBLE);
        } else {
            itemLevelTextView.setVisibility(INVISIBLE);
        }

        // 以下はINVISIBLEにする
        rareTextView.setVisibility(INVISIBLE);
        exTextView.setVisibility(INVISIBLE);
        bindTextView.setVisibility(INVISIBLE);
        materiaView.setVisibility(INVISIBLE);
        sellPriceTextView.setVisibility(INVISIBLE);

        // The HQ extra is always sent here, even when it is null.
        detailsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ItemDetailsActivity.class);
                intent.putExtra("ITEM_ID", item.instanceInfo.eorzeadbItemId);
                intent.putExtra("HQ", item.instanceInfo.hq);
                getContext().startActivity(intent);
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
            }
        });

        // 展開はできないようにする
        expandIcon.setVisibility(INVISIBLE);
    }

    /**
     * Resets the collapse state first (down arrow, flag false, slots shown, sub-info gone), so a
     * reused card always starts collapsed. Then it fills each section.
     */
    private void setSubInfoView(ItemListDto.FullItem item) {
        // 表示状態の初期化
        expandIcon.setText(R.string.ICON_app_action_slidedown);
        isExpanded = false;
        materiaSlotsView.setVisibility(VISIBLE);
        subInfoView.setVisibility(GONE);

        if(item.itemDetails.materiaSockets > 0) {
            // The list is built from materiaDetailsList, while the slot strip in setItem counted
            // instanceInfo.materia.
            materiaListAdapter.setMateriaListAndRefresh(item.instanceInfo.itemId, item.instanceInfo.hq, item.itemDetails, item.materiaDetailsList);
            materiaView.setVisibility(VISIBLE);
        } else {
            materiaView.setVisibility(GONE);
        }
        setGlamorPrismView(item);
        setStainView(item);
        setCraftView(item.instanceInfo.isCrafted, item.instanceInfo.signatureName);

    }

    /**
     * The glamour prism section is shown only for a nonzero pattern that has details. A pattern
     * with no details is hidden like no pattern.
     */
    private void setGlamorPrismView(ItemListDto.FullItem item) {
        if(item.instanceInfo.pattern == 0 || item.patternDetails == null) {
            glamorPrismView.setVisibility(GONE);
            return;
        }

        // The local name shadows the nameTextView field. It targets the prism name text inside the
        // section.
        TextView nameTextView = findViewById(R.id.txt_glamor_prism);
        nameTextView.setText(item.patternDetails.name);
        glamorPrismView.setVisibility(VISIBLE);
    }

    /**
     * The stain section needs a nonzero stain with details, and either a dyeable item or an
     * applied pattern whose details are dyeable. For example, with canDye false, pattern 5 with
     * dyeable details and stain 3 with details, the section is shown.
     */
    private void setStainView(ItemListDto.FullItem item) {
        if(item.instanceInfo.stain == 0 || item.stainDetails == null
                || (!item.itemDetails.canDye && !(item.instanceInfo.pattern != 0 && item.patternDetails != null && item.patternDetails.canDye))) {
            stainView.setVisibility(GONE);
            return;
        }

        QUANEFENAppIcon contentIcon = findViewById(R.id.icon_stain_content);
        contentIcon.setTextColor(ResourceUtil.getColor(item.stainDetails.color));
        TextView nameTextView = findViewById(R.id.txt_stain);
        nameTextView.setText(item.stainDetails.itemName);
        stainView.setVisibility(VISIBLE);
    }

    /**
     * isCrafted is a nullable Boolean, and null counts as not crafted. A crafted item with a null
     * or empty signature shows the signature error text instead of a blank.
     */
    private void setCraftView(Boolean isCrafted, String signatureName) {
        if (isCrafted == null || !isCrafted) {
            craftView.setVisibility(GONE);
            return;
        }

        TextView craftTextView = findViewById(R.id.txt_craft);
        craftTextView.setText((signatureName == null || signatureName.isEmpty()) ? getContext().getString(R.string.item_signature_get_error) : signatureName);
        craftView.setVisibility(VISIBLE);
    }
    /**
     * Listing price rules: the no-dispose and no-sell texts come first. After that, the unit price
     * comes from ItemUtil.getSellPrice(listing). When both maxStack and stack differ from 1, the
     * stack total is appended, so a unit price of 20 with stack 10 shows the formatted 20 followed
     * by (200).
     */
    private void setSellPrice(ItemMarketListingDto.FullMarketListing item) {
        if(!item.item.canDiscard) {
            sellPriceTextView.setText(R.string.item_status_no_dispose);
        } else {
            if(item.item.sellPrice == 0) {
                sellPriceTextView.setText(R.string.item_status_no_sell);
            } else {
                int sellPrice = ItemUtil.getSellPrice(item);
                String price = ItemUtil.displayGil(getContext(), sellPrice);
                if (item.item.maxStack != 1 && item.info.stack != 1) {
                    price += "(" + ItemUtil.displayGil(getContext(), sellPrice * item.info.stack) + ")";
                }
                sellPriceTextView.setText(price);
            }
        }
    }

    /**
     * mode chooses the rule set, and it is called from setItem with the caller's mode.
     */
    private void setSellPrice(ItemListDto.FullItem item, int mode, boolean onlyCatalog) {
        switch (mode) {
            case MODE_ITEM:
                if(!item.itemDetails.canDiscard) {
                    sellPriceTextView.setText(R.string.item_status_no_dispose);
                } else {
                    // In MODE_ITEM, a masterpiece is shown as unsellable even when it has a
                    // nonzero sellPrice.
                    if(item.itemDetails.sellPrice == 0 || (item.instanceInfo.masterpiece != null && item.instanceInfo.masterpiece == 1)) {
                        sellPriceTextView.setText(R.string.item_status_no_sell);
                    } else {
                        sellPriceTextView.setText(formatSellPrice(item, onlyCatalog));
                    }
                }
                break;
            case MODE_MARKET:
                // An item passes the market check if it is a catalog entry, a crystal, or an
                // unmodified listable item. Unmodified means nonzero searchCategory, not EX, no
                // refine, durability at or above the cached maximum, and no pattern. Items that
                // pass get the normal price rules; the rest show the no-market text.
                if (onlyCatalog || DataStorage.getInstance().isCrystal(item.instanceInfo.catalogId) ||
                        (item.itemDetails.searchCategory != 0
                                && !item.itemDetails.isEx
                                && item.instanceInfo.refine <= 0
                                && item.instanceInfo.durability >= maxItemDurability
                                && item.instanceInfo.pattern == 0)
                        ) {
                    if(!item.itemDetails.canDiscard) {
                        sellPriceTextView.setText(R.string.item_status_no_dispose);
                    } else {
                        if(item.itemDetails.sellPrice == 0) {
                            sellPriceTextView.setText(R.string.item_status_no_sell);
                        } else {
                            sellPriceTextView.setText(formatSellPrice(item, onlyCatalog));
                        }
                    }
                } else {
                    sellPriceTextView.setText(R.string.item_status_no_market);
                }
                break;
        }
    }

    /**
     * Catalog entries that are not materia use the raw sellPrice. Owned items and catalog materia
     * go through ItemUtil.getSellPrice(item).
     */
    private String formatSellPrice(ItemListDto.FullItem item, boolean onlyCatalog) {
        int sellPrice;
        if (onlyCatalog && item.itemDetails.category != DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_MATERIA")) {
            sellPrice = item.itemDetails.sellPrice;
        } else {
            sellPrice = ItemUtil.getSellPrice(item);
        }

        // 所持品の場合は合計値も表示
        String price = ItemUtil.displayGil(getContext(), sellPrice);
        // Only owned stacks get a total. For example, a unit price of 15 with stack 4 and maxStack
        // 99 shows the formatted 15 followed by (60), while a stack of 1 shows the unit price
        // alone.
        if (!onlyCatalog && item.itemDetails.maxStack != 1 && item.instanceInfo.stack != 1) {
            price += "(" + ItemUtil.displayGil(getContext(), sellPrice * item.instanceInfo.stack) + ")";
        }
        return price;
    }
}
