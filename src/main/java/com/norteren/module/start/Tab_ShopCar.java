/*
 * Shows the shopping cart kept in the app-wide cart bean, which holds an id list plus per-id maps
 * of quantity, selection state, stock flag, price, name and image, and renders it through
 * ItemAdapter. The selected item count and price total live in static fields: row buttons and
 * checkboxes adjust them step by step, and refush rebuilds them from the bean. On resume the cart
 * is reloaded from OperationDB and refush recomputes totals and switches between the empty,
 * content and loading layouts. Settlement runs xiadan's local checks, then a server cart check in
 * mHandler, which compares returned stock and prices with local state and, when they match, calls
 * loadData. That response is routed to address entry, the address list or order submission. The
 * views, context and adapter are static, so refush and checkGUI act on whichever view onCreateView
 * built last and need it to have run first.
 */
package com.norteren.module.start;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.custom.CustomDialog;
import com.norteren.custom.ElasticListView;
import com.norteren.custom.PrivateMyDialog;
import com.norteren.http.ORDER;
import com.norteren.module.order.Activity_AddAddress;
import com.norteren.module.order.Activity_AddressList;
import com.norteren.module.order.Activity_SubmitOrder;
import com.norteren.module.product.Activity_GoodsDetails;
import com.norteren.operation.OperationDB;
import com.norteren.operation.OperationImage;
import com.norteren.operation.OperationUtil;
import com.norteren.packed.PackedUtil;
import com.renrodex.client.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_ShopCar extends Fragment {

	/**
	 * Static so the static refush can write the totals; both are assigned in onCreateView.
	 */
	public static TextView quantity, allprice;
	/**
	 * Running total of selected quantity; setAllNum adds to it and refush resets it to zero and
	 * rebuilds it.
	 */
	private static int goods_all = 0;
	/**
	 * Running price total of selected in-stock items; setAllPrice adds to it, refush recomputes
	 * it, and xiadan and the cart check compare against it.
	 */
	private static float price_all = 0f;
	public static ItemAdapter itemAdapter;

	private ElasticListView listView;
	private Button settlement;
	private Button homebtn;

	/**
	 * Set to the hosting activity in onCreateView and shared with the static methods and the
	 * adapter's listeners.
	 */
	private static Context context;

	/**
	 * checkGUI shows exactly one of emptylayout and contentlayout and always hides loadlayout.
	 */
	private static RelativeLayout emptylayout, contentlayout, loadlayout;
	private static ImageView loadimage;

	/**
	 * Message 1 triggers refush, CHECK_SHOPPINGCART carries the server cart check started by
	 * xiadan, and QUERY_DEFAULT_ADDRESS carries the default-address reply.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				refush();
			} else if (msg.what == ORDER.CHECK_SHOPPINGCART) {
				try {
					JSONObject response = (JSONObject) msg.obj;
					boolean flag = response.getBoolean("success");
					if (flag) {
						JSONArray array = response.getJSONArray("data");
						// The id list is cleared and rebuilt in the order of the server array, so
						// list rows follow that order afterwards.
						JKApplication.getBean_ShoppingCart().getListGoodsid().clear();
						boolean flagone = true;
						float ap = 0f;
						int an = 0;
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							int id = json.getInt("id");
							int ishas = json.getInt("ishas");
							json.getInt("ispromotion");
							String product_price = json.getString("product_price");
							// An item the server marks out of stock that the user still has
							// selected clears flagone, which later blocks the order.
							if (ishas == 0) {
								if ((JKApplication.getBean_ShoppingCart().getMapState().get(id)) == 1) {
									flagone = false;
								}
							} else {
								// an counts the quantity of every in-stock item, selected or not,
								// and becomes the badge count.
								an += JKApplication.getBean_ShoppingCart().getMapNum().get(id);
							}
							int num = JKApplication.getBean_ShoppingCart().getMapNum()
									.get(id);
							// ap sums quantity times the server price for selected items only;
							// with two selected items at "3.50" x2 and "10" x1 it ends at 17.0.
							if ((JKApplication.getBean_ShoppingCart()
									.getMapState().get(id)) == 1) {
								ap += num * Float.parseFloat(product_price);
							}
							JKApplication.getBean_ShoppingCart().getMapHas()
									.put(id, json.getInt("ishas"));
							JKApplication.getBean_ShoppingCart().getMapPrice()
									.put(id, product_price);
							JKApplication.getBean_ShoppingCart().getListGoodsid().add(id);
							// Stores the server's stock flag and price locally, so the refush
							// calls below already use the new values.
							OperationDB.changeShopping(context, id, json.getInt("ishas"),
									product_price);
						}
						FragmentActivity_Main.setANum(an);
						if (!flagone) {
							dialog("您选购的部分商品缺货，请重新结算！");
							refush();
							PrivateMyDialog.closeDialog();
						} else {
							// When flagone holds, no selected item is out of stock, so ap and
							// price_all cover the same items; both are formatted by getPrice
							// before comparing, so the check uses the displayed form, not raw
							// float equality.
							String apstr = OperationUtil.getPrice(ap + "");
							String priceallstr = OperationUtil
									.getPrice(price_all + "");
							if (!apstr.equals(priceallstr)) {
								dialog("您选购的商品价格有变化，请重新确认并结算");
								refush();
								PrivateMyDialog.closeDialog();
							} else {
								// Only reached when stock and prices both match local state.
								loadData();
							}
						}
					} else {
						// A failed check closes the loading dialog and shows the server's emsg
						// text as a toast.
						try {
							PrivateMyDialog.closeDialog();
							OperationUtil.setToast(context,
									response.getString("emsg"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					PrivateMyDialog.closeDialog();
					// The id list may be left partly rebuilt: the cart is loaded again and shown.
					OperationDB.loadShopingData(context);
					refush();
				}
			} else if (msg.what == ORDER.QUERY_DEFAULT_ADDRESS) {
				try {
					JSONObject response = (JSONObject) msg.obj;
					boolean flag = response.getBoolean("success");
					if (flag) {
						// type 0 opens address entry with tag 5, type 1 opens the address list
						// with tag 1, and type 2 copies the returned address into
						// bean_DefaultAddress before opening order submission.
						if (response.getInt("type") == 0) {
							Intent intent = new Intent(context,
									Activity_AddAddress.class);
							Bundle bl = new Bundle();
							bl.putInt("tag", 5);
							intent.putExtras(bl);
							startActivity(intent);
						} else if (response.getInt("type") == 1) {
							Intent intent = new Intent(context,
									Activity_AddressList.class);
							Bundle bl = new Bundle();
							bl.putInt("tag", 1);
							intent.putExtras(bl);
							startActivity(intent);
						} else if (response.getInt("type") == 2) {
							JSONObject data = response.getJSONObject("data");
							int id = data.getInt("id");
							JKApplication.bean_DefaultAddress.setId(id);
							JKApplication.bean_DefaultAddress.setName(
									data.getString("name"));
							JKApplication.bean_DefaultAddress.setTel(data.getString("tel"));
							JKApplication.bean_DefaultAddress.setProvinces(
									data.getString("provinces"));
							JKApplication.bean_DefaultAddress.setCounties(
									data.getString("counties"));
							JKApplication.bean_DefaultAddress.setRegional(
									data.getString("regional"));
							JKApplication.bean_DefaultAddress
									.setCommunity(data.getString("community"));
							JKApplication.bean_DefaultAddress.setAddress(data.getString("address"));
							Intent intent = new Intent(context,
									Activity_SubmitOrder.class);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the try block, so the loading dialog closes on every outcome of this
				// branch, including a parse failure.
				PrivateMyDialog.closeDialog();
			}
			super.handleMessage(msg);
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (arg0 == settlement) {
				// Outside the service time window, the user must confirm before xiadan runs.
				boolean flag = OperationUtil.checkTime(context);
				if (flag) {
					xiadan();
				} else {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							context);
					String starttime = OperationUtil.getStartTime(context);
					// Dashes become colons and only the first five characters stay, so a value
					// such as "08-30-00" shows as "08:30".
					starttime = starttime.replaceAll("-", ":").substring(0, 5);
					String endtime = OperationUtil.getEndTime(context);
					endtime = endtime.replaceAll("-", ":").substring(0, 5);
					builder.setMessage("服务时间：" + starttime + " 至 " + endtime + " \n"
							+ "您的订单将会明日送到，是否继续下单？");
					builder.setPositiveButton("下单",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									xiadan();
								}
							});
					builder.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			} else if (arg0 == homebtn) {
				Intent intent = new Intent(context, Activity_AllCategory.class);
				startActivity(intent);
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// arg2 indexes the same id list the adapter reads, so the clicked row maps to its
			// goods id.
			int goodsid = JKApplication.getBean_ShoppingCart().getListGoodsid().get(arg2);
			// Out-of-stock items only show a toast and do not open the details screen.
			if (JKApplication.getBean_ShoppingCart().getMapHas().get(goodsid) == 0) {
				OperationUtil.setToast(context, "该商品目前缺货哦，亲~");
			} else {
				Intent intent = new Intent();
				intent.setClass(context, Activity_GoodsDetails.class);
				Bundle bl = new Bundle();
				bl.putInt("goods_id", goodsid);
				intent.putExtras(bl);
				startActivity(intent);
			}
		}
	};

	public void loadData() {
		// Results come back through mHandler.
		PackedUtil.generateOrders(context, mHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_shop, null);

		context = getActivity();

		emptylayout = (RelativeLayout) view.findViewById(R.id.emptylayout);
		contentlayout = (RelativeLayout) view.findViewById(R.id.contentlayout);
		loadlayout = (RelativeLayout) view.findViewById(R.id.loadlayout);

		loadimage = (ImageView) view.findViewById(R.id.loadimage);
		homebtn = (Button) view.findViewById(R.id.homebtn);

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		loadimage.startAnimation(hyperspaceJumpAnimation);

		// The loading layout stays visible with its animation until checkGUI hides it and clears
		// the animation.
		loadlayout.setVisibility(View.VISIBLE);
		homebtn.setOnClickListener(onClickListener);

		quantity = (TextView) view.findViewById(R.id.quantity);
		allprice = (TextView) view.findViewById(R.id.price);
		listView = (ElasticListView) view.findViewById(android.R.id.list);
		itemAdapter = new ItemAdapter(context);
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		settlement = (Button) view.findViewById(R.id.settlement);
		settlement.setOnClickListener(onClickListener);

		// Build.VERSION.SDK is the API level as a string; overscroll is turned off from API 9 up.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		return view;
	}

	/**
	 * Returns true once any id in the list has state 1, out-of-stock items included; an empty list
	 * returns false.
	 */
	public boolean checkchose() {
		boolean chosen = false;
		ArrayList<Integer> goodsids = JKApplication.getBean_ShoppingCart().getListGoodsid();
		for (int id : goodsids) {
			int state = JKApplication.getBean_ShoppingCart().getMapState().get(id);
			if (state == 1) {
				chosen = true;
				break;
			}
		}
		return chosen;
	}

	/**
	 * Checks run in order: minimum order price against price_all, then at least one selection,
	 * then login; a user who is not logged in is sent to the login screen and nothing is sent.
	 */
	public void xiadan() {
		if (OperationUtil.getLowPrice(context) <= price_all) {
			boolean check = checkchose();
			if (check) {
				boolean isLogin = OperationUtil.getLogin(context);
				if (!isLogin) {
					Intent intent = new Intent(context, Activity_Login.class);
					startActivity(intent);
				} else {
					ArrayList<Integer> goodsids = JKApplication.getBean_ShoppingCart().getListGoodsid();
					// Every id in the list is sent, selected or not, joined by single spaces, so
					// ids 12, 7 and 30 become "12 7 30".
					if (goodsids.size() > 0) {
						String str = "";
						for (int i = 0; i < goodsids.size(); i++) {
							if (str.equals("")) {
								str += goodsids.get(i);
							} else {
								str += " " + goodsids.get(i);
							}
						}
						// The loading dialog shown here is closed by the handler in each branch
						// except the matching-stock-and-price path, which calls loadData.
						PrivateMyDialog.createLoadingDialog(context,
								"正在生成订单").show();
						PackedUtil.checkshoppingcart(context, mHandler,
								str);
					}
				}
			} else {
				dialog("请选中您需要的商品");
			}
		} else {
			dialog("亲，快递员很辛苦，起送价格不低于" + OperationUtil.getLowPrice(context)
					+ "元，再买一点吧 ^_^");
		}
	}

	/**
	 * price is a signed delta; the total is clamped at zero, so 5.0 plus -7.5 shows 0.
	 */
	public void setAllPrice(float price) {
		price_all += price;
		if (price_all < 0)
			price_all = 0;
		String all_price = (price_all + "");
		allprice.setText(OperationUtil.getPrice(all_price));
	}

	/**
	 * num is a signed delta with no clamp, unlike setAllPrice.
	 */
	public void setAllNum(int num) {
		goods_all += num;
		quantity.setText("共" + goods_all + "件商品");
	}

	/**
	 * Confirms deleting one cart item; jian_btn only opens this at a quantity of 1 or less, so a
	 * selected item takes one unit price and one count off the totals.
	 */
	public void tip(final int id) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage("是否删除商品？");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						int state = JKApplication.getBean_ShoppingCart().getMapState()
								.get(id);
						if (state == 1) {
							String price = JKApplication.getBean_ShoppingCart().getMapPrice()
									.get(id);
							setAllPrice(-Float.parseFloat(price));
							setAllNum(-1);
						}
						OperationDB.deleteShopingData(context, id);
						// Lowers the tab badge count by one and hides the badge once the count
						// reaches zero.
						FragmentActivity_Main.num--;
						if (FragmentActivity_Main.num == 0) {
							FragmentActivity_Main.shopcarnum
									.setVisibility(View.GONE);
						} else {
							FragmentActivity_Main.shopcarnum.setText(FragmentActivity_Main.num + "");
							FragmentActivity_Main.shopcarnum
									.setVisibility(View.VISIBLE);
						}
						// The list is invalidated so rows are rebuilt without the deleted id.
						itemAdapter.notifyDataSetInvalidated();
						checkGUI();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Resets both totals and rebuilds them from the bean, counting only items that are both
	 * selected and in stock; quantity 3 at "2.5" adds 3 items and 7.5.
	 */
	public static void refush() {
		goods_all = 0;
		price_all = 0;
		ArrayList<Integer> goodsids = JKApplication.getBean_ShoppingCart().getListGoodsid();
		for (int i = 0; i < goodsids.size(); i++) {
			int num = JKApplication.getBean_ShoppingCart().getMapNum()
					.get(goodsids.get(i));
			int state = JKApplication.getBean_ShoppingCart().getMapState()
					.get(goodsids.get(i));
			int has = JKApplication.getBean_ShoppingCart().getMapHas()
					.get(goodsids.get(i));
			if (state == 1 && has == 1) {
				String price = JKApplication.getBean_ShoppingCart().getMapPrice()
						.get(goodsids.get(i));
				price_all += num * Float.parseFloat(price);
				goods_all += num;
			}
		}
		quantity.setText("共" + goods_all + "件商品");
		if (price_all < 0)
			price_all = 0;
		String ap = (price_all + "");
		allprice.setText(OperationUtil.getPrice(ap));
		// A failure here is printed and checkGUI still runs, so the layouts are still switched.
		try {
			itemAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		checkGUI();
	}

	/**
	 * Refreshes the main tab badge, shows the empty layout when the id list is empty and the
	 * content layout otherwise, and always stops the loading animation.
	 */
	private static void checkGUI() {
		FragmentActivity_Main.checkshopNum();
		if (JKApplication.getBean_ShoppingCart().getListGoodsid().size() <= 0) {
			emptylayout.setVisibility(View.VISIBLE);
			contentlayout.setVisibility(View.GONE);
			loadlayout.setVisibility(View.GONE);
		} else {
			emptylayout.setVisibility(View.GONE);
			contentlayout.setVisibility(View.VISIBLE);
			loadlayout.setVisibility(View.GONE);
		}
		loadimage.clearAnimation();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The cart is reloaded from the database first; refush then runs right away and again when
		// message 1 is handled.
		OperationDB.loadShopingData(context);
		Message msg = new Message();
		msg.what = 1;
		mHandler.sendMessage(msg);
		FragmentActivity_Main.setTitle();
		try {
			refush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgent.onPageStart("Tab_ShopCar");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Tab_ShopCar");
	}

	public void dialog(String tip) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(tip);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Binds rows by position in the cart bean's id list; getItem and getItemId both just return
	 * the position.
	 */
	class ItemAdapter extends BaseAdapter {
		private LayoutInflater listInflater;

		public ItemAdapter(Context context) {
			listInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return JKApplication.getBean_ShoppingCart().getListGoodsid().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused through ViewHolder; listeners are set again on every bind, so a
			// reused row always acts on its current id.
			if (convertView == null) {
				convertView = listInflater.inflate(R.layout.item_shoptab, parent, false);

				holder = new ViewHolder();

				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.jia_btn = (Button) convertView.findViewById(R.id.jia_btn);
				holder.jian_btn = (Button) convertView.findViewById(R.id.jian_btn);
				holder.edit_num = (EditText) convertView.findViewById(R.id.edit_num);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final int id = JKApplication.getBean_ShoppingCart().getListGoodsid().get(position);
			final String price = JKApplication.getBean_ShoppingCart().getMapPrice().get(id);
			String name = JKApplication.getBean_ShoppingCart().getMapName().get(id);

			holder.edit_num.setText(JKApplication.getBean_ShoppingCart().getMapNum()
					.get(id) + "");
			holder.name.setText(Html.fromHtml(name));
			// Out-of-stock rows show a shortage label in place of the price and hide the quantity
			// controls.
			if (JKApplication.getBean_ShoppingCart().getMapHas().get(id) == 0) {
				holder.price.setText("暂时缺货");
				holder.jian_btn.setVisibility(View.GONE);
				holder.jia_btn.setVisibility(View.GONE);
				holder.edit_num.setVisibility(View.GONE);
			} else {
				holder.price.setText("¥ "
						+ OperationUtil.getPrice(JKApplication.getBean_ShoppingCart()
								.getMapPrice().get(id)));
				holder.jian_btn.setVisibility(View.VISIBLE);
				holder.jia_btn.setVisibility(View.VISIBLE);
				holder.edit_num.setVisibility(View.VISIBLE);
			}
			if ((JKApplication.getBean_ShoppingCart().getMapState()
					.get(id)) == 1) {
				holder.checkbox.setChecked(true);
			} else {
				holder.checkbox.setChecked(false);
			}

			final ViewHolder holder1 = holder;
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For an out-of-stock item the selection is still stored, but totals stay
					// unchanged; a stored selection of such an item can later bring up the
					// shortage dialog during settlement.
					if (JKApplication.getBean_ShoppingCart().getMapHas().get(id) == 0) {
						if (holder1.checkbox.isChecked()) {
							OperationDB.changeShoppingState(
									context, id, 1);
							OperationUtil
									.setToast(context, "该商品暂时缺货，无法购买");
						} else {
							OperationDB.changeShoppingState(
									context, id, 0);
						}
					} else {
						// For an in-stock item, checking adds quantity times price to the totals
						// and unchecking takes it away; quantity 2 at "4.5" moves the totals by 2
						// items and 9.0.
						if (holder1.checkbox.isChecked()) {
							OperationDB.changeShoppingState(
									context, id, 1);
							setAllNum(JKApplication
									.getBean_ShoppingCart().getMapNum().get(id));
							setAllPrice(JKApplication
									.getBean_ShoppingCart().getMapNum().get(id)
									* Float.parseFloat(price));
						} else {
							OperationDB.changeShoppingState(
									context, id, 0);
							setAllNum(-JKApplication.getBean_ShoppingCart()
									.getMapNum().get(id));
							setAllPrice(-JKApplication.getBean_ShoppingCart()
									.getMapNum().get(id) * Float.parseFloat(price));
						}
					}
				}
			});

			holder.jia_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After the database update, the quantity field is refreshed from the bean's
					// quantity map; totals move by one unit only if the item is selected, while
					// the badge count always moves.
					OperationDB.plusShoppingNum(context, id, 1);
					holder1.edit_num.setText(JKApplication.getBean_ShoppingCart()
							.getMapNum().get(id) + "");
					if ((JKApplication.getBean_ShoppingCart().getMapState()
							.get(id)) == 1) {
						setAllPrice(Float.parseFloat(price));
						setAllNum(1);
					}
					FragmentActivity_Main.num++;
					FragmentActivity_Main.shopcarnum
							.setText(FragmentActivity_Main.num + "");
					checkGUI();
				}
			});
			holder.jian_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = JKApplication.getBean_ShoppingCart().getMapNum()
							.get(id);
					// At a quantity of 1 or less, the minus button opens the delete confirmation,
					// so the quantity never goes to zero here.
					if (num <= 1) {
						tip(id);
					} else {
						OperationDB.minusShoppingNum(context, id);
						holder1.edit_num.setText(JKApplication.getBean_ShoppingCart()
								.getMapNum().get(id) + "");
						if ((JKApplication.getBean_ShoppingCart().getMapState()
								.get(id)) == 1) {
							setAllPrice(-Float.parseFloat(price));
							setAllNum(-1);
						}
						FragmentActivity_Main.num--;
						FragmentActivity_Main.shopcarnum
								.setText(FragmentActivity_Main.num + "");
					}
					checkGUI();
				}
			});

			if (JKApplication.getBean_ShoppingCart().getMapImg().get(id) != null) {
				String ImageURL = JKApplication.getBean_ShoppingCart().getMapImg()
						.get(id);
				// load the "_160" thumbnail variant of the image
				String suffix = ImageURL.substring(ImageURL.length() - 4);
				// The last four characters are taken as the extension, so "a/b.jpg" becomes
				// "a/b_160.jpg".
				ImageURL = ImageURL.substring(0, ImageURL.length() - 4);
				ImageURL = ImageURL + "_160" + suffix;
				OperationImage.getImageLoader().displayImage(ImageURL, holder.image,
						OperationImage.getDisplayImageOptions());
			}

			return convertView;
		}

	}

	/**
	 * Caches one row's child views so getView skips findViewById when a row is reused.
	 */
	private static class ViewHolder {
		TextView name;
		TextView price;
		Button jia_btn;
		Button jian_btn;
		EditText edit_num;
		CheckBox checkbox;
		ImageView image;
	}

}
