{"info":[{"screenshot1":"shot1.png","screenshot2":"shot2.png","screenshot3":"shot3.png"}]}
