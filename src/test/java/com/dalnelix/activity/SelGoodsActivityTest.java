/*
 * Checks the goods search screen. The grid first shows the first category's goods, a tap on
 * another item in the category strip loads that category, and a name search replaces the grid with
 * matching goods. The names helper joins goods IDs in adapter order, so each assertion checks both
 * which goods appear and their order. A new adapter object on the grid is taken as the sign that
 * new results arrived.
 */
package com.dalnelix.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalnelix.ShopTestCase;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.Goods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SelGoodsActivityTest extends ShopTestCase {

	private static String names(GridView grid) {
		ListAdapter a = grid.getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			// The comma goes before every item except the first; for example, three items give
			// "101,102,103".
			b.append(i == 0 ? "" : ",").append(((Goods) a.getItem(i)).getGoodsId());
		}
		return b.toString();
	}

	@Test
	public void categoriesLoadFirstCategoryAndATapLoadsAnother() throws Exception {
		SelGoodsActivity activity = Robolectric.buildActivity(SelGoodsActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.goods_gridview);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("101,102,103,104,105", names(grid));

		// 分类条:RecyclerView 替身里的 滚动容器 > 一行条目
		ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.id_recyclerview_horizontal))
				.getChildAt(0)).getChildAt(0);
		// The strip holds three categories, and child 1 is the second one.
		assertEquals(3, strip.getChildCount());
		assertEquals("美妆个护", ((TextView) strip.getChildAt(1)).getText().toString());

		final ListAdapter first = grid.getAdapter();
		strip.getChildAt(1).performClick();
		// The adapters are compared by identity, so only a replaced adapter ends the wait.
		waitFor(() -> grid.getAdapter() != first);
		assertEquals("201,202,203,204", names(grid));
	}

	@Test
	public void searchByNameShowsMatchingGoods() throws Exception {
		SelGoodsActivity activity = Robolectric.buildActivity(SelGoodsActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.goods_gridview);
		waitFor(() -> grid.getAdapter() != null);

		activity.findViewById(R.id.tv_sel_goods).performClick();
		// An empty name is refused at once with a toast, and the grid is not reloaded.
		assertEquals("商品名不能为空~", ShadowToast.getTextOfLatestToast());

		final ListAdapter before = grid.getAdapter();
		((EditText) activity.findViewById(R.id.et_goods_name)).setText("奶粉");
		activity.findViewById(R.id.tv_sel_goods).performClick();
		waitFor(() -> grid.getAdapter() != before);
		// The name search matches goods from different categories, here 101 and 302.
		assertEquals("101,302", names(grid));
	}
}
