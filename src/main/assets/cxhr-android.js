// Android side of the custom XHR: hands requests to the XmlHttpRequestProxy interface.
window.nXMLHTTPRequestNative = {
    send: function (request) { XmlHttpRequestProxy.sendHandler(JSON.stringify(request)); },
    abort: function (id) { XmlHttpRequestProxy.abortHandler(JSON.stringify({id: id})); }
};
