/*
 * Shows one cart item's options as a nested list, one row per option, with only the option's value
 * visible. The list given to the constructor is read on every bind and count query, so it must be
 * non-null. CartRecyclerAdapter passes an empty list in place of a null one.
 */
package com.velrato.cart.presenter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.model.CartItemOption;

import java.util.List;

class CartVariantRecyclerAdapter extends RecyclerView.Adapter<CartVariantRecyclerAdapter.VariantHolder> {

    private List<CartItemOption> variantTypes;
    CartVariantRecyclerAdapter(List<CartItemOption> variantTypes) {
        this.variantTypes = variantTypes;
    }

    @NonNull
    @Override
    public VariantHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_variants_list_item, parent, false);
        return new VariantHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CartVariantRecyclerAdapter.VariantHolder holder, int position) {
        // The option name is set and then its label is hidden, so each row displays only the value
        // text.
        holder.tvVariantType.setText(variantTypes.get(position).getName());
        holder.tvVariantType.setVisibility(View.GONE);
        holder.tvVariants.setText(variantTypes.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the caller's list, with no filtering of options.
        return variantTypes.size();
    }

    class VariantHolder extends RecyclerView.ViewHolder {
        TextView tvVariantType, tvVariants;
        VariantHolder(@NonNull View itemView) {
            super(itemView);
            tvVariants = itemView.findViewById(R.id.variant_names);
            tvVariantType = itemView.findViewById(R.id.variant_type);
        }
    }
}
