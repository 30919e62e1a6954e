package app.consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

import app.res.LayoutIds;
import app.res.MiscIds;
import app.res.StringIds;
import app.res.ViewIds;
import superhearing.app.activities.MainActivity;

public class PurchaseFragment extends Fragment 
{
	TextView statusText;
	CheckBox confirmCheckBox;
	CheckBox skipCheckBox;
	CheckBox adsCheckBox;
	TextView adsLabel;

	CheckBox recCheckBox;
	TextView recLabel;

	CheckBox trgCheckBox;
	TextView trgLabel;

	TextView priceText;
	LinearLayout animatedContainer;
	String priceSummary;

	Handler handler;
	SharedPreferences prefs;
	/**
	 * Holds the product ID strings. updateTotalPrice rebuilds it on every change, and the confirm
	 * listener sends whatever it holds at that moment.
	 */
	ArrayList selectedProducts = new ArrayList();


	public PurchaseFragment()
	{
		super(LayoutIds.purchaseFragment);
	}


	private String updateTotalPrice()
	{
		long totalPrice;

		// Build out the list of selected products, and keep a running total of the price.
		selectedProducts.clear();
		totalPrice = 0L;
		// A checked option the user already owns adds neither an ID nor a price, so the total only
		// counts products still to buy.
		if (adsCheckBox.isChecked() && (prefs.getBoolean("purchased_a", false) == false))
		{
			selectedProducts.add("managed.product.a");
			totalPrice += prefs.getLong("priceMicrosAds", 0L);
		}
		if (recCheckBox.isChecked() && (prefs.getBoolean("purchased_r", false) == false))
		{
			selectedProducts.add("managed.product.b");
			totalPrice += prefs.getLong("priceMicrosRec", 0L);
		}
		if (trgCheckBox.isChecked() && (prefs.getBoolean("purchased_t", false) == false))
		{
			selectedProducts.add("managed.product.c");
			totalPrice += prefs.getLong("priceMicrosTrg", 0L);
		}

		// Show the total price formatted in the stored currency.
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
		// Falls back to USD when no currency code is stored. The default locale still decides the
		// symbol placement and the separators.
		nf.setCurrency(Currency.getInstance(prefs.getString("currencyCode", "USD")));
		// Prices are stored in micros, so dividing by one million gives currency units: 1990000
		// micros shows as 1.99.
		priceText.setText(nf.format(totalPrice / 1e6f));
		priceSummary = "";

		return "";
	}


	private void hidePurchasedOptions()
	{
		// Remove any in-app purchase options that the user has already purchased.
		if (prefs.getBoolean("purchased_a", false) == true)
		{
			adsCheckBox.setVisibility(View.GONE);
			adsLabel.setVisibility(View.GONE);
		}
		if (prefs.getBoolean("purchased_r", false) == true)
		{
			recCheckBox.setVisibility(View.GONE);
			recLabel.setVisibility(View.GONE);
		}
		if (prefs.getBoolean("purchased_t", false) == true)
		{
			trgCheckBox.setVisibility(View.GONE);
			trgLabel.setVisibility(View.GONE);
		}
		updateTotalPrice();
	}


	private void animateOutAndClose()
	{
		// Display the status string and hide the skip option.
		statusText.setText(getResources().getString(StringIds.purchaseConfirmed));
		// Hiding skip keeps a second result from being sent while the close is pending.
		skipCheckBox.setVisibility(View.INVISIBLE);

		// Schedule the hiding of the dialog.
		new Handler().postDelayed(new Runnable()
		{
		    public void run () 
		    {
				// Animate out the entire group of views.
				animatedContainer.animate().scaleX(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
				animatedContainer.animate().scaleY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
		    }
		}, 1000L);

		// Schedule the removal of the fragment.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				// Close the fragment.
				getParentFragmentManager().beginTransaction().remove(PurchaseFragment.this).commit();
			}
		}, 1500L);
	}


	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		super.onViewCreated(v, savedInstanceState);

		// Set the new color for the activity background.
		MainActivity.backgroundView.setBackgroundColor(getResources().getColor(MiscIds.purchaseBackground));

		// Get a handle to our preferences.
		prefs = getActivity().getSharedPreferences("superhearing", Context.MODE_PRIVATE);

		// Get handles to the views we care about.
		confirmCheckBox = v.findViewById(ViewIds.confirmCheck);
		skipCheckBox = v.findViewById(ViewIds.skipCheck);
		adsCheckBox = v.findViewById(ViewIds.adsCheck);
		recCheckBox = v.findViewById(ViewIds.recCheck);
		trgCheckBox = v.findViewById(ViewIds.trgCheck);
		adsLabel = v.findViewById(ViewIds.adsLabel);
		recLabel = v.findViewById(ViewIds.recLabel);
		trgLabel = v.findViewById(ViewIds.trgLabel);
		statusText = v.findViewById(ViewIds.messageView);
		priceText = v.findViewById(ViewIds.priceText);
		animatedContainer = v.findViewById(ViewIds.dialogPanel);

		// Set up the start state of the animated container group of views.
		animatedContainer.setScaleX(0);
		animatedContainer.setScaleY(0);
		animatedContainer.animate().scaleX(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
		animatedContainer.animate().scaleY(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
		handler = new Handler();


		// Hide options already purchased and show the starting price.
		hidePurchasedOptions();

		// Set up the ads listener.
		adsCheckBox.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				updateTotalPrice();
			}
		});

		// Set up the rec listener, which also clears the trg option.
		recCheckBox.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Trg depends on rec, so clicking rec always clears trg. setChecked does not fire
				// trg's click listener, which is why the price is recomputed here.
				trgCheckBox.setChecked(false);
				updateTotalPrice();
			}
		});

		// Set up the trg listener, which also selects the rec option.
		trgCheckBox.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Selecting trg forces rec on to keep the dependency; the recomputed total then
				// includes both.
				recCheckBox.setChecked(true);
				updateTotalPrice();
			}
		});

		// Confirm the selected purchases.
		confirmCheckBox.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				if (confirmCheckBox.isChecked() == true)
				{
					// Check if any purchases were selected.
					if (selectedProducts.size() == 0)
					{
						// Confirming with nothing selected undoes the tick, so the user can try
						// again after choosing a product.
						confirmCheckBox.setChecked(false);
						return;
					}

					// Send the selected products along with the result code.
					Bundle result = new Bundle();
					result.putInt("result", Activity.RESULT_OK);
					result.putStringArrayList("purchaseSelectionList", selectedProducts);
					// Confirm and skip both post under the same key. Skip sends a bundle with no
					// "result" entry, which tells the two outcomes apart.
					getParentFragmentManager().setFragmentResult(String.valueOf(1990), result);

					// Show the status and close.
					animateOutAndClose();
				}
			}
		});

		// Skip the purchase and close the fragment.
		skipCheckBox.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				if (skipCheckBox.isChecked() == true)
				{
					// Send an empty result.
					getParentFragmentManager().setFragmentResult(String.valueOf(1990), new Bundle());

					// Close the fragment.
					getParentFragmentManager().beginTransaction().remove(PurchaseFragment.this).commit();
				}
			}
		});
	}
}
