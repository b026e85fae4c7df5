/*
 * Deferred device RPC: invoke builds one request from the argument and sends it through the
 * receiver's client, with id choosing the request kind. An id of 9 sends the argument map as a
 * support-code request; any other id treats the argument as purchase validation parameters.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import se.synenia.domain.model.PurchaseValidationParams;

public final class MediaTaskRunner extends Lambda<Object> implements Function0<Object> {
    public final int id;
    public final Object receiver;
    public final Object argument;

    public MediaTaskRunner(int id, Object receiver, Object argument) {
        super(0);
        this.id = id;
        this.receiver = receiver;
        this.argument = argument;
    }

    public final ApiResult buildRequest() {
        RpcClient validateClient;
        switch (this.id) {
            case 9:
                validateClient = ((DeviceApi) this.receiver).client;
                Map map = (Map) this.argument;
                // Calling getClass() on the client throws NullPointerException right here if it is
                // null, before any map is built.
                validateClient.getClass();
                Intrinsics.checkNotNullParameter(map, "deviceInfo");
                HashMap hashMap = new HashMap<>();
                hashMap.put("data", map);
                // The request map nests the device info under a single "data" key.
                return validateClient.call(new RpcRequest(hashMap, "Device.supportCode", 0), false);
            default:
                validateClient = ((DeviceApi) this.receiver).client;
                PurchaseValidationParams purchaseValidationParams = (PurchaseValidationParams) this.argument;
                String packageName = purchaseValidationParams.getPackageName();
                List productIds = purchaseValidationParams.getProductIds();
                String purchaseToken = purchaseValidationParams.getPurchaseToken();
                String resourceId = purchaseValidationParams.getResourceId();
                validateClient.getClass();
                Intrinsics.checkNotNullParameter(packageName, "packageName");
                Intrinsics.checkNotNullParameter(productIds, "productIds");
                Intrinsics.checkNotNullParameter(purchaseToken, "purchaseToken");
                HashMap hashMap2 = new HashMap<>();
                hashMap2.put("package_name", packageName);
                // Only the first product id is sent; for ["a", "b"] product_name is "a", and an
                // empty list omits the key entirely.
                if (!productIds.isEmpty()) {
                    hashMap2.put("product_name", productIds.get(0));
                }
                // resource_id is optional: unlike the other three values it is not null-checked
                // and is left out when null.
                if (resourceId != null) {
                    hashMap2.put("resource_id", resourceId);
                }
                hashMap2.put("payload", purchaseToken);
                return validateClient.call(new RpcRequest(hashMap2, "Device.purchase", 0), false);
        }
    }

    @Override
    public final Object invoke() {
        // Both cases delegate to buildRequest, which does its own switch on id.
        int i = this.id;
        Object argument = this.argument;
        Object receiver = this.receiver;
        switch (i) {
            case 9:
                return buildRequest();
            default:
                return buildRequest();
        }
    }
}
