// Stand-in for Samsung's In-App Purchase SDK (com.samsung.android.sdk.iap.lib), which no registry serves:
// only the members the store calls.
package com.samsung.android.sdk.iap.lib.listener

import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo

interface OnConsumePurchasedItemsListener { fun onConsumePurchasedItems(error: ErrorVo, consumeList: ArrayList<ConsumeVo>) }
interface OnGetOwnedListListener { fun onGetOwnedProducts(error: ErrorVo, ownedList: ArrayList<OwnedProductVo>) }
interface OnGetProductsDetailsListener { fun onGetProducts(error: ErrorVo, productList: ArrayList<ProductVo>) }
interface OnPaymentListener { fun onPayment(error: ErrorVo, purchase: PurchaseVo?) }
