package com.galrovex.woairead.service

import cn.jpush.android.service.JCommonService

class JPushService : JCommonService()
