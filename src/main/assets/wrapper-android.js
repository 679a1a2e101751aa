// Android side of the wrapper: hands the page's calls to the NativeMethodsProxy interface.
window.nWrapperNative = function (method, args) {
    NativeMethodsProxy[method].apply(NativeMethodsProxy, args);
};
