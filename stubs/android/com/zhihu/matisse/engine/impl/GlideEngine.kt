// Stand-in for Matisse (com.zhihu.matisse.engine.impl.GlideEngine): only handed to the media picker's builder.
package com.zhihu.matisse.engine.impl

class GlideEngine
