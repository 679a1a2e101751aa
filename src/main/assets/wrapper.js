// Page side of the wrapper. Wrapper.<method>(args..., callback) calls the native method with a
// callback id; the native side answers with nWrapperListener.onResult(id, json) and reports with
// Wrapper.onNavigateNative(json) and Wrapper.onChanged(action), which call the listeners a page
// adds with Wrapper.addNavigateNativeListener / Wrapper.addChangedListener.
if (!window.Wrapper) (function () {
    var callbacks = {}, lastId = 0, navigateListeners = [], changedListeners = [];

    window.nWrapperListener = {
        onResult: function (id, json) {
            var callback = callbacks[id];
            delete callbacks[id];
            if (callback) callback(JSON.parse(json));
        }
    };

    var Wrapper = window.Wrapper = {
        onNavigateNative: function (json) {
            var data = JSON.parse(json);
            navigateListeners.forEach(function (listener) { listener(data); });
        },
        onChanged: function (action) {
            changedListeners.forEach(function (listener) { listener(action); });
        },
        addNavigateNativeListener: function (listener) { navigateListeners.push(listener); },
        addChangedListener: function (listener) { changedListeners.push(listener); },
        reload: function () { nWrapperNative('reload', []); }
    };

    ['getInfo', 'copyToClipboard', 'setLanguage', 'getAdobeVisitorId', 'canUserAppraisal',
        'saveUserAppraisal', 'openUrl', 'nextBackToBackground', 'getExtraData', 'frontIsReady',
        'showNative', 'sendSms', 'sendMail', 'saveFile', 'openPdf', 'sendFile'].forEach(function (method) {
        Wrapper[method] = function () {
            var args = Array.prototype.slice.call(arguments);
            var id = 'cb' + (++lastId);
            if (typeof args[args.length - 1] === 'function') callbacks[id] = args.pop();
            nWrapperNative(method, args.concat(id));
        };
    });
})();
