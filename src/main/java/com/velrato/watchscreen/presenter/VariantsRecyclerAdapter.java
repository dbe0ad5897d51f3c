/*
 * Shows one row per variant option type and lets the user pick a value for each through a
 * single-choice dialog. Tapping a row's type or its value gathers the options whose display name
 * matches that row's type and passes them to popUpVariant. On OK, the picked label is shown in the
 * row and replaces that type's earlier pick in the static selectedCombination list. The host
 * screen's price, retail price and image views are then updated from the picked option.
 * selectedCombinationOf later reads back only the picks that belong to a given product's variants.
 */
package com.velrato.watchscreen.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.app.Utils;
import com.velrato.model.Variant;
import com.velrato.model.VariantOption;

import java.util.ArrayList;
import java.util.List;

public class VariantsRecyclerAdapter extends RecyclerView.Adapter<VariantsRecyclerAdapter.VariantHolder> {
    /**
     * Views owned by the host screen, not by any row; each OK in the dialog rewrites them from the
     * picked option.
     */
    private TextView lblPrice,lblPrice2;
    private ImageView productImageView, productImageView2;
    private TextView lblRetailPrice, lblRetailPrice2;

    /**
     * One entry per row; only its display name is used, as the row's type.
     */
    private List<VariantOption> variantOptionNames;
    /**
     * Every selectable value across all types, grouped by display name only when a row is tapped.
     */
    private List<VariantOption> variantOptionLabels;
    private Activity context;

    /**
     * Shared by every adapter instance. Each OK press replaces the label picked earlier for the
     * same type; an add reads only its own product's picks, through selectedCombinationOf.
     */
    public static ArrayList<String> selectedCombination = new ArrayList<>();

    /**
     * The picks among the given variants' option labels, so picks made for another product are
     * left out.
     */
    public static ArrayList<String> selectedCombinationOf(List<Variant> variants) {
        // Picks come out in the order of the variants and their options, not in the order they
        // were chosen, and a label shared by several variants appears once. With
        // selectedCombination holding S and Red, and variants offering only Red and Blue, the
        // result is just Red.
        ArrayList<String> picks = new ArrayList<>();
        for (Variant variant : variants) {
            for (VariantOption option : variant.getOption_values()) {
                if (selectedCombination.contains(option.getLabel()) && !picks.contains(option.getLabel())) {
                    picks.add(option.getLabel());
                }
            }
        }
        return picks;
    }

    public VariantsRecyclerAdapter(Activity context, List<VariantOption> variantOptionNames,
                                   List<VariantOption> variantOptionLabels,
                                   TextView lblPrice,
                                   TextView lblPrice2,
                                   ImageView productImageView,ImageView productImageView2,
                                   TextView lblRetailPrice,TextView lblRetailPrice2) {
        this.context = context;
        this.variantOptionNames = variantOptionNames;
        this.variantOptionLabels = variantOptionLabels;
        this.lblPrice = lblPrice;
        this.lblPrice2 = lblPrice2;
        this.productImageView = productImageView;
        this.productImageView2 = productImageView2;
        this.lblRetailPrice = lblRetailPrice;
        this.lblRetailPrice2 = lblRetailPrice2;
    }

    @NonNull
    @Override
    public VariantHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the item view itself; passing parent
        // still gives the view its layout params.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.variants_list_item, parent, false);
        return new VariantHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VariantHolder variantHolder, final int position) {

        // Only the type text and the listeners are set here; the value text is written by the
        // dialog's OK handler.
        variantHolder.tvVariantType.setText(variantOptionNames.get(position).getOption_display_name());
        variantHolder.tvVariants.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time rather than taken from the bind-time
                        // argument, so a holder that was moved or reused opens the dialog for the
                        // row it shows now.
                        String variantType = variantOptionNames.get(variantHolder.getAdapterPosition()).getOption_display_name();
                        ArrayList<VariantOption> valueCollectionList = new ArrayList<>();
                        for (VariantOption variantOption : variantOptionLabels) {
                            if (variantOption.getOption_display_name().equals(variantType)) {
                                valueCollectionList.add(variantOption);
                            }
                        }
                        popUpVariant(context.getString(R.string.select) + " " + variantType, variantHolder.tvVariants, valueCollectionList);

                    }
                });

        // The same handler is set on the type label, so a tap on either text view opens the same
        // dialog.
        variantHolder.tvVariantType.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String variantType = variantOptionNames.get(variantHolder.getAdapterPosition()).getOption_display_name();
                        ArrayList<VariantOption> valueCollectionList = new ArrayList<>();
                        for (VariantOption variantOption : variantOptionLabels) {
                            if (variantOption.getOption_display_name().equals(variantType)) {
                                valueCollectionList.add(variantOption);
                            }
                        }
                        popUpVariant(context.getString(R.string.select) + " " + variantType, variantHolder.tvVariants, valueCollectionList);

                    }
                });
    }

    @Override
    public int getItemCount() {
        // Rows follow variantOptionNames alone; variantOptionLabels only feeds the dialogs.
        return variantOptionNames.size();
    }

    class VariantHolder extends RecyclerView.ViewHolder {
        TextView tvVariants;
        TextView tvVariantType;

        VariantHolder(View itemView) {
            super(itemView);
            // The two text views are looked up once per holder and then reused on every bind.
            this.tvVariants = (TextView) itemView.findViewById(R.id.variant_names);
            this.tvVariantType = (TextView) itemView.findViewById(R.id.variant_type);
        }
    }

    private void popUpVariant(String title, final TextView textView, final ArrayList<VariantOption> valueCollectionList) {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);

        // The labels are built in the same order as valueCollectionList, so a checked index in the
        // dialog maps directly to the option it shows.
        final String[] stringList = new String[valueCollectionList.size()];
        for (int i=0; i < valueCollectionList.size();i++){
            stringList[i] = valueCollectionList.get(i).getLabel();
        }

        builderSingle.setTitle(title);
        // Item 0 is pre-checked, so pressing OK without a tap picks the first label; the empty
        // listener is enough because the list view keeps the checked state until OK reads it.
        builderSingle.setSingleChoiceItems(stringList, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builderSingle.setPositiveButton(context.getString(R.string.logout_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The checked position is taken from the dialog's list view rather than
                        // from the OK button's which argument.
                        int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        String selectedStr = valueCollectionList.get(position).getLabel();
                        textView.setText(selectedStr);
                        // Every label of this type is removed before the new one is added, so for
                        // a type with Red and Blue, choosing Red after Blue leaves only Red.
                        for (VariantOption option : valueCollectionList) {
                            selectedCombination.remove(option.getLabel());
                        }
                        selectedCombination.add(selectedStr);
                        // The first price view shows the picked option's price label.
                        lblPrice.setText(valueCollectionList.get(position).getVariantPriceLabel());

                        // The second price, both retail and the second image views are optional
                        // and may be null (the watch screen's add-to-cart pages show no retail
                        // price). The first price and image are used without a check.
                        if(lblPrice2 != null){
                            lblPrice2.setText(valueCollectionList.get(position).getVariantPriceLabel());
                        }

                        if(lblRetailPrice != null){
                            lblRetailPrice.setText(valueCollectionList.get(position).getVariantRetailPriceLabel());
                        }

                        if(lblRetailPrice2 != null){
                            lblRetailPrice2.setText(valueCollectionList.get(position).getVariantRetailPriceLabel());
                        }

                        // The first image view gets the picked option's thumbnail.
                        Utils.loadThumb(context,valueCollectionList.get(position).getVariantImageUrl(),productImageView);

                        if(productImageView2 != null){
                            Utils.loadThumb(context,valueCollectionList.get(position).getVariantImageUrl(),productImageView2);
                        }

                        // Rebinds every row; binding resets the type text and listeners but leaves
                        // the value text set above as it is.
                        notifyDataSetChanged();
                    }
                });

        builderSingle.setNegativeButton(context.getString(R.string.text_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Back presses and outside touches do not close the dialog; only OK or Cancel does.
        builderSingle.setCancelable(false);
        builderSingle.show();
    }
}
