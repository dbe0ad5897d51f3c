/*
 * Shows a list of products as cards. Each card has a collapsed and an expanded layout, filled from
 * the same Product, and the adapter handles prices, a quantity stepper, a variant picker and
 * add-to-cart. The collapsed cart button checks login and inventory tracking, then expands the
 * card. The expanded cart button checks the quantity, matches the chosen option labels to one of
 * the product's variants, checks stock, and reports the product and variant ids through
 * CartImageClickListener. Logged-out taps start login through the hosting Activity, and the
 * product list is shared with the caller.
 */
package com.velrato.watchscreen.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrato.R;
import com.velrato.app.AppController;
import com.velrato.app.Logger;
import com.velrato.app.Utils;
import com.velrato.login.view.LoginActivity;
import com.velrato.model.Product;
import com.velrato.model.Variant;
import com.velrato.model.VariantOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every lookup goes by adapter position into productList. The click listeners read the holder's
 * current position when they fire, not the position captured at bind time.
 */
public class ProductRecyclerAdapter extends RecyclerView.Adapter<ProductRecyclerAdapter.ProductHolder> {
    /**
     * This is the caller's own list, after nameless products were removed from it.
     */
    private List<Product> productList;
    /**
     * This must be an Activity, not a plain Context, because the cart listeners call
     * startActivityForResult on it.
     */
    private Activity context;
    /**
     * This receives each accepted add-to-cart request as quantity, product id and variant id.
     */
    private CartImageClickListener imageClick;

    /**
     * If any product has a null name, data must support removal, since removeIf changes it in
     * place.
     */
    public ProductRecyclerAdapter(Activity context, List<Product> data, CartImageClickListener imageClick) {
        this.context = context;
        this.imageClick = imageClick;
        // Products without a name are dropped here because binding calls replaceAll on the name,
        // which would throw on null. They are dropped from the caller's list itself, so the list
        // stays shared and the moves the caller makes show here too.
        data.removeIf(product -> product.getName() == null);
        productList = data;
    }

    @Override
    @NonNull
    public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself. The parent is
        // passed only so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.products_list_item, parent, false);
        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ProductHolder product_holder, final int position) {
        // Each card layout has its own image, title and price views, so every value here is set
        // twice: once for the collapsed card and once for the expanded one.
        Utils.loadThumb(context, productList.get(position).getImage_url(), product_holder.imageView);
        Utils.loadThumb(context, productList.get(product_holder.getAdapterPosition()).getImage_url(), product_holder.imageView2);
        String name = productList.get(position).getName();
        // In Java source the pattern is the regex \\r\\n, which matches the literal backslash
        // text, not real line breaks. For example, a name stored as Watch\r\nBlack, with visible
        // backslashes, becomes WatchBlack.
        name = name.replaceAll("\\\\r\\\\n","");
        name = name.trim();
        product_holder.productTitle.setText(name);
        product_holder.productTitle2.setText(name);
        // A null or empty description clears the text, so a recycled holder cannot show the
        // previous product's description. Otherwise the markup is rendered by Html.fromHtml.
        if(productList.get(position).getDescription()!=null && !productList.get(position).getDescription().equals(""))
            product_holder.lblInfo.setText(Html.fromHtml(productList.get(position).getDescription().trim()));
        else product_holder.lblInfo.setText("");

        // The currency symbol comes from the "currency_symbol" preference and falls back to the
        // dollar string resource. Every price label in this method is built the same way.
        String defaultInventoryPrice = AppController.getStringPreference("currency_symbol", context.getString(R.string.dollar)) + Utils.formatFigure(productList.get(position).getPrice());

        // Both figures stay 0.0 unless the sale and the retail price are both present. With either
        // one missing, the sale branch below cannot be taken.
        double defaultSalePriceRawFigures = 0.0;
        double defaultRetailPriceRawFigures = 0.0;
        if(productList.get(position).getSalePrice()!=null && productList.get(position).getRetailPrice()!=null) {
            defaultSalePriceRawFigures = Utils.getRawFigure(productList.get(position).getSalePrice());
            defaultRetailPriceRawFigures = Utils.getRawFigure(productList.get(position).getRetailPrice());
        }

        // A sale needs 0 < sale < retail. For example, sale 80 with retail 100 shows both prices.
        // Sale 0, or sale 120 with retail 100, falls through to the plain inventory price.
        if (defaultSalePriceRawFigures > 0 && defaultSalePriceRawFigures < defaultRetailPriceRawFigures) {
            product_holder.productAmountRetail.setVisibility(View.VISIBLE);
            product_holder.productAmountRetail2.setVisibility(View.VISIBLE);
            String salePrice = AppController.getStringPreference("currency_symbol", context.getString(R.string.dollar)) + Utils.formatFigure(productList.get(position).getSalePrice());
            String retailPrice = AppController.getStringPreference("currency_symbol", context.getString(R.string.dollar)) + Utils.formatFigure(productList.get(position).getRetailPrice());
            // In the sale case the views swap roles: productAmount shows the retail price, struck
            // through as the old price, and productAmountRetail shows the sale price.
            product_holder.productAmount.setText(retailPrice);
            product_holder.productAmount2.setText(retailPrice);
            product_holder.productAmountRetail.setText(salePrice);
            product_holder.productAmountRetail2.setText(salePrice);
            product_holder.productAmount.setPaintFlags(product_holder.productAmountRetail.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
            product_holder.productAmount2.setPaintFlags(product_holder.productAmountRetail2.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            product_holder.productAmount.setText(defaultInventoryPrice);
            product_holder.productAmount2.setText(defaultInventoryPrice);
            // A recycled holder may carry the strike-through of a sale product.
            product_holder.productAmount.setPaintFlags(product_holder.productAmount.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            product_holder.productAmount2.setPaintFlags(product_holder.productAmount2.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            product_holder.productAmountRetail.setVisibility(View.GONE);
            product_holder.productAmountRetail2.setVisibility(View.GONE);
        }

        // This is reset on every bind because a recycled holder keeps the visibility set by
        // earlier binds, and the card another product left expanded.
        collapseView(product_holder);
        // The cart buttons are made visible on every bind. Whether they are enabled is decided at
        // the end of the bind from inventory.
        product_holder.cartClick.setVisibility(View.VISIBLE);
        product_holder.cartClick2.setVisibility(View.VISIBLE);
        product_holder.cartClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login instead. The hosting activity receives the
                // result under its request code.
                if(!AppController.getBooleanPreference("logged_in", false)) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("isFromLoginTrigger", true);
                    intent.putExtra("loginReason", context.getString(R.string.login_reason_add_to_cart));
                    context.startActivityForResult(intent, Utils.LOGIN_FOR_ADD_TO_CART_REQUEST_CODE);
                } else {
                    // Only the tracking values "none", "product" and "variant" open the expanded
                    // card, and any other value shows the out-of-stock toast. No inventory level
                    // is checked here; the expanded cart button does that.
                    if (productList.get(product_holder.getAdapterPosition()).getInventoryTracking().equals("none") ||
                            productList.get(product_holder.getAdapterPosition()).getInventoryTracking().equals("product") ||
                            productList.get(product_holder.getAdapterPosition()).getInventoryTracking().equals("variant")) {
                        expandView(product_holder);
                    } else {
                        Toast.makeText(context, context.getString(R.string.error_out_of_stock), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // This expanded-card button performs the actual add-to-cart. It repeats the login check
        // because the card can be expanded without tapping the collapsed cart button.
        product_holder.cartClick2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AppController.getBooleanPreference("logged_in", false)) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("isFromLoginTrigger", true);
                    intent.putExtra("loginReason", context.getString(R.string.login_reason_add_to_cart));
                    context.startActivityForResult(intent, Utils.LOGIN_FOR_ADD_TO_CART_REQUEST_CODE);
                } else {

                    // The field takes digits only, so the quantity text parses as an int once it
                    // is not empty.
                    if (product_holder.quantity.getText().length() == 0) {
                        Logger.showShortMessage(context, context.getString(R.string.enter_quantity));
                        return;
                    }
                    // The quantity is read when tapped, so values typed by hand or set by the
                    // stepper are both used.
                    int quantity = Integer.parseInt(product_holder.quantity.getText().toString());

                    // selectedCombination is static state on VariantsRecyclerAdapter, read here
                    // for this product's options only. A non-empty set means the user picked
                    // variant options.
                    ArrayList<String> selectedCombination = VariantsRecyclerAdapter.selectedCombinationOf(productList.get(product_holder.getAdapterPosition()).getVariants());
                    if (selectedCombination.size() > 0) {
                        // The flag records that a variant has been found. The counter counts how
                        // many selected labels appear among one variant's options.
                        boolean valid_variant_combination = false;
                        int valid_combinations = 0;

                        // Find the variant whose option labels match the selected combination
                        List<Variant> opt = productList.get(product_holder.getAdapterPosition()).getVariants();
                        Variant valid_variant = null;
                        // Variants are tried in list order, and the first full match wins. For
                        // example, with selection [Red, Large], variant A (Red, Small) reaches
                        // count 1 and fails. Variant B (Red, Large) starts again at 0, then
                        // reaches 1 and then 2, which equals the selection size, so B is chosen.
                        for (Variant var : opt) {
                            // The count is reset per variant, so matches from different variants
                            // are never added together.
                            valid_combinations = 0;
                            for (VariantOption option : var.getOption_values()) {
                                for (String combination : selectedCombination) {
                                    if (combination.equals(option.getLabel())) {
                                        valid_combinations++;
                                    }

                                    // This is checked right after each comparison, so a match is
                                    // seen as soon as the last needed label is counted.
                                    if (valid_combinations == selectedCombination.size()) {
                                        valid_variant_combination = true;
                                        valid_variant = var;
                                    }
                                }
                                // The count carries over all options of one variant, so each
                                // selected label must be one of that variant's options.
                                if (valid_variant_combination) {
                                    break;
                                }
                            }
                            if (valid_variant_combination) {
                                break;
                            }
                        }

                        // A null variant here means no variant carries every selected label, and
                        // the user gets the combination error instead of a cart call.
                        if (valid_variant != null) {

                            // For "variant" tracking the chosen variant's own stock decides. For
                            // "none" any quantity is accepted. For "product" the product-level
                            // stock must be above zero. Ids arrive as strings and are parsed to
                            // int for the callback.
                            if (productList.get(product_holder.getAdapterPosition()).getInventoryTracking().equals("variant")) {
                                if (valid_variant.getInventory_level() > 0) {
                                    imageClick.onItemClicked(quantity, Integer.parseInt(productList.get(product_holder.getAdapterPosition()).getId()), Integer.parseInt(valid_variant.getId()));
                                } else {
                                    Toast.makeText(context, context.getString(R.string.error_out_of_stock), Toast.LENGTH_LONG).show();
                                }
                            } else if (productList.get(product_holder.getAdapterPosition()).getInventoryTracking().equals("none") || (productList.get(product_holder.getAdapterPosition()).getInventoryTracking().equals("product") && productList.get(product_holder.getAdapterPosition()).getInventory_level() > 0)) {
                                imageClick.onItemClicked(quantity, Integer.parseInt(productList.get(product_holder.getAdapterPosition()).getId()), Integer.parseInt(valid_variant.getId()));
                            } else {
                                Toast.makeText(context, context.getString(R.string.error_out_of_stock), Toast.LENGTH_LONG).show();
                            }

                        } else {

                            Toast.makeText(context, context.getString(R.string.error_variant_combination), Toast.LENGTH_LONG).show();

                        }

                    } else {

                        // With no options selected the callback gets -1 as the variant id. Only
                        // "none", or "product" with stock above zero, can add here; a
                        // "variant"-tracked product with no selection gets the out-of-stock toast.
                        if (productList.get(product_holder.getAdapterPosition()).getInventoryTracking().equals("none") || (productList.get(product_holder.getAdapterPosition()).getInventoryTracking().equals("product") && productList.get(product_holder.getAdapterPosition()).getInventory_level() > 0)) {
                            imageClick.onItemClicked(quantity, Integer.parseInt(productList.get(product_holder.getAdapterPosition()).getId()), -1);
                        } else {
                            Toast.makeText(context, context.getString(R.string.error_out_of_stock), Toast.LENGTH_LONG).show();
                        }

                    }
                }
            }
        });

        // Tapping the collapsed card expands it. Tapping the expanded image, description, details
        // area or image-and-details area below collapses it again.
        product_holder.layProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandView(product_holder);
            }
        });

        product_holder.imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseView(product_holder);
            }
        });

        product_holder.lblInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseView(product_holder);
            }
        });

        product_holder.layDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseView(product_holder);
            }
        });

        product_holder.layImageAndDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseView(product_holder);
            }
        });

        product_holder.increment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper bound on the quantity. An empty field counts as 0.
                String text = product_holder.quantity.getText().toString();
                // For example, "9" becomes "10", and an empty field becomes "1".
                String quantity = String.valueOf((text.isEmpty() ? 0 : Integer.parseInt(text))+1);
                product_holder.quantity.setText(quantity);
            }
        });

        product_holder.decrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = product_holder.quantity.getText().toString();
                int quant = (text.isEmpty() ? 0 : Integer.parseInt(text))-1;
                // The quantity never drops below 1. At 1 (or empty), a decrement computes 0 (or -1)
                // and is ignored.
                if (quant > 0) {
                    String quantity = String.valueOf(quant);
                    product_holder.quantity.setText(quantity);
                }
            }
        });

        // The variant picker appears only when a product has more than one variant. With one or no
        // variants the else branch clears the picker.
        if (productList.get(position).getVariants().size() > 1) {

            List<Variant> opt = productList.get(position).getVariants();

            Map<String, VariantOption> optionByDisplayName = new HashMap<>();
            Map<String, VariantOption> optionByLabel = new HashMap<>();

            // Each option gets its price labels and image written into it before the picker is
            // built. Options are stored in the product's own variants, so this is redone on every
            // bind.
            for (Variant variant : opt) {
                int variant_inventory = variant.getInventory_level();
                for (VariantOption option : variant.getOption_values()) {
                    // The retail label keeps this zero amount unless a sale is found below.
                    String variantPriceLabel = AppController.getStringPreference("currency_symbol", context.getString(R.string.dollar)) + "0.00";
                    String variantRetailPriceLabel = AppController.getStringPreference("currency_symbol", context.getString(R.string.dollar)) + "0.00";

                    // A variant with no price, or whose sale price is exactly the string "0", uses
                    // the product's pricing: the product's sale and retail pair when on sale,
                    // otherwise the product price. This happens even when the variant has a price
                    // of its own.
                    if (variant.getPrice() == null || "0".equals(variant.getSalePrice())) {
                        if (defaultSalePriceRawFigures > 0 && defaultSalePriceRawFigures < defaultRetailPriceRawFigures) {
                            variantPriceLabel = AppController.getStringPreference("currency_symbol", context.getString(R.string.dollar)) + Utils.formatFigure(productList.get(position).getSalePrice());
                            variantRetailPriceLabel = AppController.getStringPreference("currency_symbol", context.getString(R.string.dollar)) + Utils.formatFigure(productList.get(position).getRetailPrice());
                        } else {
                            variantPriceLabel = defaultInventoryPrice;
                        }
                    } else {
                        // Otherwise the variant's own price is used, and it is replaced by its
                        // sale price when 0 < sale < retail. For example, price 50, sale 40 and
                        // retail 60 give a price label of 40 and a retail label of 60.
                        variantPriceLabel = AppController.getStringPreference("currency_symbol", context.getString(R.string.dollar)) + Utils.formatFigure(variant.getPrice());
                        if (variant.getSalePrice()!=null) {
                            double variantSalePrice = Utils.getRawFigure(variant.getSalePrice());
                            double variantRetailPriceRawFigures = Utils.getRawFigure(variant.getRetailPrice());
                            if (variantSalePrice > 0 && variantSalePrice < variantRetailPriceRawFigures) {
                                variantPriceLabel = AppController.getStringPreference("currency_symbol", context.getString(R.string.dollar)) + Utils.formatFigure(variant.getSalePrice());
                                variantRetailPriceLabel = AppController.getStringPreference("currency_symbol", context.getString(R.string.dollar)) + Utils.formatFigure(variant.getRetailPrice());
                            }
                        }
                    }
                    // Both labels are written on every option of the variant, so options shared
                    // between variants keep the values of the last variant visited.
                    option.setVariantPriceLabel(variantPriceLabel);
                    option.setVariantRetailPriceLabel(variantRetailPriceLabel);

                    // Variants without their own image show the product image.
                    if (variant.getImageUrl()==null) {
                        option.setVariantImageUrl(productList.get(product_holder.getAdapterPosition()).getImage_url());
                    } else {
                        option.setVariantImageUrl(variant.getImageUrl());
                    }

                    // Only the first option per display name is kept, so variantOptionNames holds
                    // one entry per option group. optionByLabel likewise holds one entry per
                    // distinct label.
                    if (!optionByDisplayName.containsKey(option.getOption_display_name())) {
                        optionByDisplayName.put(option.getOption_display_name(), option);
                    }
                    if (!optionByLabel.containsKey(option.getLabel())) {
                        optionByLabel.put(option.getLabel(), option);
                    }
                }
            }

            // HashMap values come back in no set order, so the order of option groups and labels
            // in the picker does not follow the variants' order.
            ArrayList<VariantOption> variantOptionNames = new ArrayList<>(optionByDisplayName.values());
            ArrayList<VariantOption> variantOptionLabels = new ArrayList<>(optionByLabel.values());
            // The picker adapter gets the price and image views of both layouts, plus both retail
            // price views.
            VariantsRecyclerAdapter adapter = new VariantsRecyclerAdapter(context, variantOptionNames, variantOptionLabels, product_holder.productAmount, product_holder.productAmount2, product_holder.imageView, product_holder.imageView2, product_holder.productAmountRetail, product_holder.productAmountRetail2);
            LinearLayoutManager variantLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            product_holder.variantsRecycler.setLayoutManager(variantLayoutManager);
            product_holder.variantsRecycler.setAdapter(adapter);
        } else {
            // A recycled holder may still show another product's picker.
            product_holder.variantsRecycler.setAdapter(null);
        }
        // Only "product" tracking with stock at or below zero disables the card. Variant-tracked
        // products stay enabled and are checked per variant when added. Disabled buttons no longer
        // pass taps to their listeners.
        if (productList.get(position).getInventoryTracking().equals("product") && productList.get(position).getInventory_level() <= 0) {
            product_holder.nostock.setVisibility(View.VISIBLE);
            product_holder.nostock2.setVisibility(View.VISIBLE);
            product_holder.cartClick.setEnabled(false);
            product_holder.cartClick2.setEnabled(false);
            product_holder.cartClick.setBackgroundResource(R.drawable.cart_round_grey);
            product_holder.cartClick2.setBackgroundResource(R.drawable.cart_round_grey);
            product_holder.increment.setEnabled(false);
            product_holder.decrement.setEnabled(false);
        } else {
            product_holder.nostock.setVisibility(View.GONE);
            product_holder.nostock2.setVisibility(View.GONE);
            // Controls are re-enabled, and the grey cart backgrounds dropped, explicitly because a
            // recycled holder may carry the disabled state from an out-of-stock product.
            product_holder.cartClick.setEnabled(true);
            product_holder.cartClick2.setEnabled(true);
            // Resource id 0 removes the grey background instead of setting a new one.
            product_holder.cartClick.setBackgroundResource(0);
            product_holder.cartClick2.setBackgroundResource(0);
            product_holder.increment.setEnabled(true);
            product_holder.decrement.setEnabled(true);
        }
    }

    /**
     * Exactly one of the two cards is visible at any time. expandView and collapseView are the
     * only methods here that switch them.
     */
    private void expandView(ProductHolder product_holder) {
        product_holder.layProduct.setVisibility(View.GONE);
        product_holder.layProductExpanded.setVisibility(View.VISIBLE);
    }

    private void collapseView(ProductHolder product_holder) {
        product_holder.layProduct.setVisibility(View.VISIBLE);
        product_holder.layProductExpanded.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // This counts the list after nameless products were removed, so positions line up with
        // productList.
        return productList.size();
    }

    /**
     * The holder looks up every view once. Fields ending in 2 hold the same values shown in the
     * second, expanded card, next to their collapsed counterparts.
     */
    public class ProductHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView imageView2;
        private TextView productTitle;
        private TextView productTitle2;
        private TextView productAmount;
        private TextView productAmount2;
        private TextView productAmountRetail;
        private TextView productAmountRetail2;
        private TextView lblInfo;
        private ImageView cartClick;
        private ImageView cartClick2;
        private TextView nostock;
        private TextView nostock2;
        private EditText quantity;
        private ImageView increment;
        private ImageView decrement;
        public CardView layProduct;
        public CardView layProductExpanded;
        private RecyclerView variantsRecycler;
        private RelativeLayout layDetails;
        private RelativeLayout layImageAndDetails;

        /**
         * Each lookup relies on the id existing in products_list_item. A missing id leaves that
         * field null, and binding would then fail.
         */
        ProductHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.child_home_item);
            this.productTitle = (TextView) itemView.findViewById(R.id.play_list_name);
            this.layProduct = (CardView) itemView.findViewById(R.id.layProduct);

            this.productAmount = (TextView) itemView.findViewById(R.id.product_amount);
            this.productAmountRetail = (TextView) itemView.findViewById(R.id.product_amount_retail);
            this.cartClick = (ImageView) itemView.findViewById(R.id.cart);

            this.nostock = (TextView) itemView.findViewById(R.id.nostock);

            this.imageView2 = (ImageView) itemView.findViewById(R.id.child_home_item2);
            this.productTitle2 = (TextView) itemView.findViewById(R.id.play_list_name2);
            this.layProductExpanded = (CardView) itemView.findViewById(R.id.layProductExpanded);

            this.productAmount2 = (TextView) itemView.findViewById(R.id.product_amount2);
            this.productAmountRetail2 = (TextView) itemView.findViewById(R.id.product_amount_retail2);
            this.lblInfo = (TextView) itemView.findViewById(R.id.lblInfo);
            this.cartClick2 = (ImageView) itemView.findViewById(R.id.cart2);

            this.nostock2 = (TextView) itemView.findViewById(R.id.nostock2);

            this.increment = (ImageView) itemView.findViewById(R.id.increment);
            this.decrement = (ImageView) itemView.findViewById(R.id.decrement);
            this.quantity = (EditText) itemView.findViewById(R.id.numberquantity);

            this.variantsRecycler = (RecyclerView) itemView.findViewById(R.id.product_variants);

            this.layDetails = (RelativeLayout) itemView.findViewById(R.id.layDetails);
            this.layImageAndDetails = (RelativeLayout) itemView.findViewById(R.id.layImageAndDetails);
        }
    }

    /**
     * The variant id is -1 when the product was added without a variant selection.
     */
    public interface CartImageClickListener {
        public void onItemClicked(int quantity, int product_id, int variant_id);
    }
}
