package com.telrinor.adnovel.http

//首页按钮列表
data class HeaderButtonDTO(
    val id: Long=0, //id
    val name: String="", //名字
    val to_img: String="", //图
    val to_type: Int = 0,//跳转类型 1书籍详情，2男频书单，3女频书单，4单个书单，5二级页，6链接，7无,9VIP购买
    val to_value: String?//跳转值
) {
}
